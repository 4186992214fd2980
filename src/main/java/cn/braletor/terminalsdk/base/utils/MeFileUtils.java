/*
 * Two copy helpers: copyTo replaces the target with the source through java.nio.file.Files, and
 * assetToFile streams an app asset into a file in 8 KB blocks, closing both streams on every path.
 */
package cn.braletor.terminalsdk.base.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File copies for Utils and NativeDirUtil.
 */
public class MeFileUtils {

    /**
     * Copies source onto target (target first, as Utils.coppyFile calls it), making the target's
     * folder when missing.
     */
    public static void copyTo(File target, File source) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, Files.copy throws
            // its IOException to the caller.
            parent.mkdirs();
        }
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies an asset of the app to a file; false when the asset cannot be read.
     */
    public static boolean assetToFile(Context context, String assetName, File target) {
        // Unlike copyTo, this needs the target's folder to exist already; a missing folder or a
        // failed write also returns false, because every IOException is caught.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
