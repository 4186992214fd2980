/*
 * Wraps Android and java.io calls for files, folders, assets and storage queries, so callers get a
 * boolean, a size, a path or null instead of handling IO exceptions. Most methods stand alone;
 * writability checks, free and used space, and folder sizes are built from smaller helpers in this
 * class: isWriteable probes a folder with createDir and deleteFileOrDir, getFreeSpace and
 * getUsedSize check isFileExist first, and size queries recurse through getFolderSize(File).
 * unZipFile checks each entry's destination with resolveZipEntry before writing it. The class
 * keeps no state between calls.
 */
package cn.seldanix.process_utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;
import util.CommonUtils;

/**
 * disk utilities
 */
public class DiskIOUtils {
    public static final String TAG = "DiskIOUtils";

    /**
     * Holds one subfolder found by getFolderList: fullPath is its absolute path and folderName its
     * last path component.
     */
    public static class FolderInfo {
        public String fullPath;
        public String folderName;
    }

    /**
     * chmod - change file mode
     *
     * uses android.os.FileUtils.setPermissions through reflection,
     * or the chmod command if that method is unavailable
     *
     * @param path file to change
     * @param mode permission bits
     * @return 0 - succeeded
     */
    public static int chmod(File path, int mode)
            throws IOException, ClassNotFoundException, IllegalAccessException,
            InterruptedException, InvocationTargetException {
        // Class.forName runs outside the try, so a missing android.os.FileUtils class throws
        // ClassNotFoundException to the caller rather than using the command fallback.
        Class<?> fileUtils = Class.forName("android.os.FileUtils");
        Method setPermissions = null;
        try {
            // The hidden setPermissions(String, int, int, int) is looked up by reflection; any
            // lookup failure leaves setPermissions null and selects the chmod command path below.
            setPermissions = fileUtils.getMethod("setPermissions", String.class, int.class,
                    int.class, int.class);
        } catch (Exception e) {
            // fall back to the chmod command
        }

        if (setPermissions == null) {
            String cmd[] = new String[3];
            cmd[0] = "chmod";
            // chmod expects octal text, so the int is converted. For example, mode 493 (octal 755)
            // becomes "0755".
            cmd[1] = "0"+ Integer.toOctalString(mode);
            cmd[2] = path.getAbsolutePath();
            Process exec = Runtime.getRuntime().exec(cmd);
            // Blocks until the chmod process exits and returns its exit status, which is 0 on
            // success.
            int result = exec.waitFor();
            return result;
        } else {
            // The reflective call passes -1 for the last two int arguments and unboxes the Integer
            // it returns as the result.
            int result = (Integer)setPermissions.invoke(null, path.getAbsolutePath(), mode, -1, -1);
            return result;
        }
    }

    /**
     * get local temporary folder
     */
    public static String getLocalTmpFolder() {
        return "/data/local/tmp";
    }


    /**
     * check assets file exists
     */
    public static boolean isAssetFileExists(Context context, String path, String fileName) {
        AssetManager mgr = context.getAssets();
        try {
            // Only the direct children of path are listed, so fileName must be a single name and
            // not a nested path. fileName is trimmed before comparison but the listed names are
            // not.
            String[] fileNames = mgr.list(path);
            for (int i=0;i<fileNames.length;i++) {
                if (fileNames[i].equals(fileName.trim())) {
                    return true;
                }
            }
            SentryLogcatAdapter.e(TAG, "filename:"+fileName+" not exist!");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            SentryLogcatAdapter.e(TAG, "filename:"+fileName+" not exist!", e);
            return false;
        }
    }

    /**
     * get writable USB folder, falls back to the sdcard mount point
     * @return null - no folder found
     */
    public static String getExternalUSBFolder() {
        String externalUsb = null;
        InputStream in = null;
        BufferedReader reader = null;

        try {
            Runtime runtime = Runtime.getRuntime();
            // Parses the output of the shell's df command. The header line decides which column
            // holds the mount point.
            Process proc = runtime.exec("df");
            in = proc.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));

            boolean combineTwoColumn = false;
            String firstLine = reader.readLine();
            // A header with "Mounted on" means the mount point is the last space-separated token
            // of each line; otherwise it is the first token.
            if (firstLine.contains("Mounted on")) {
                combineTwoColumn = true;
            }

            String line = null;
            String path = null;
            // look for the first writable usb/sdb mount point
            do {
                // Skips lines until one contains "usb" or "sdb", or until the output ends, in
                // which case line is null.
                while (true) {
                    line = reader.readLine();
                    Log.d(TAG, "getUSBFolder(): line = " + line);
                    if (line == null || line.contains("usb") || line.contains("sdb")) {
                        break;
                    }
                }

                path = null;
                if (line != null) {
                    if (combineTwoColumn) {
                        // Takes the token after the last space. For example, "/dev/block/sda1 7.5G
                        // 1.2G 6.3G 4096 /mnt/usb0" gives "/mnt/usb0".
                        path = line.split(" ")[line.split(" ").length - 1];
                    } else {
                        path = line.split(" ")[0];
                    }
                }

                // A candidate counts only if a probe folder can be created in it. If it cannot,
                // the loop keeps reading to find the next usb/sdb line.
                if (path != null && isWriteable(path)) {
                    externalUsb = path;
                    break;
                }
            } while (path != null && !isWriteable(path));

            // When no writable usb/sdb mount is found, df runs again and the first line containing
            // "sdcard" is used without a writability check.
            if (externalUsb == null) {
                proc = runtime.exec("df");
                in = proc.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                while (true) {
                    line = reader.readLine();
                    Log.d(TAG, "getUSBFolder(): line = " + line);
                    if (line == null || line.contains("sdcard")) {
                        break;
                    }
                }

                if (line != null) {
                    if (combineTwoColumn) {
                        externalUsb = line.split(" ")[line.split(" ").length - 1];
                    } else {
                        externalUsb = line.split(" ")[0];
                    }
                }
            }

            // The readers are closed only on the success path. An IOException skips this block and
            // returns whatever externalUsb holds at that point.
            if (in != null) {
                reader.close();
                in.close();
            }
        } catch (IOException err) {
            SentryLogcatAdapter.e(TAG, "getUSBFolder(): IO error");
            err.printStackTrace();
        }
        CommonUtils.logDebug("getUSBFolder(): usb path = ", externalUsb, TAG);
        return externalUsb;
    }

    /**
     * Get Folder list which path under specify the folder
     */
    public static List<FolderInfo> getFolderList(String path) {
        // A null path returns null, while a path that cannot be listed returns an empty list, so
        // callers can tell the two cases apart.
        if (path == null) {
            Log.i(TAG, "getFolderList(): parameter is null");
            return null;
        }

        ArrayList<FolderInfo> folders = new ArrayList<>();
        File file = new File(path);
        File[] list = file.listFiles();
        if (list == null) {
            Log.i(TAG, "getFolderList(): cannot list path=" + path);
            return folders;
        }
        for (File t: list) {
            // Every entry that is not a regular file is added as a folder. Files are only logged.
            if (!t.isFile()) {
                Log.i(TAG, "getFolderList(): dir name=" + t.getName());
                FolderInfo fi = new FolderInfo();
                fi.fullPath = t.getAbsolutePath();
                fi.folderName = t.getName();
                folders.add(fi);
            } else {
                Log.i(TAG, "getFolderList(): file name=" + t.getName());
            }
        }

        return folders;
    }

    /**
     * get folder size
     */
    public static long getFolderSize(String path) {
        if (path == null) {
            Log.i(TAG, "getFolderSize(String): parameter is null");
            return 0;
        }

        // Delegates to the recursive File overload. A null path gives 0.
        long size = getFolderSize(new File(path));
        return size;
    }


    /**
     * check path exists
     * @return true - existed, false - not existed
     */
    public static boolean isFileExist(String path) {
        if (path == null) {
            Log.i(TAG, "isFileExist(): parameter is null");
            return false;
        }
        File file = new File(path);
        // Returns true for both files and folders.
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("NewApi")
    public static long getFreeSpace(String path) {
        if (path == null) {
            Log.i(TAG, "getFreeSpace(): parameter is null");
            return 0;
        }
        if (!isFileExist(path)) {
            Log.i(TAG, "getFreeSpace(): path is not existed path=" + path);
            return 0;
        }
        // Free bytes are the available blocks times the block size. For example, 1000 blocks of
        // 4096 bytes gives 4,096,000. The product is formed in double and truncated to long.
        StatFs stat = new StatFs(path);
        double availableBlocks = stat.getAvailableBlocksLong();
        double blockSize = stat.getBlockSizeLong();
        long size = (long) (availableBlocks * blockSize);

        return size;
    }

    /**
     * return used size
     *
     * if path is a file, return file size;
     * if path is a folder, return folder size
     */
    public static long getUsedSize(String path) {
        if (path == null) {
            Log.i(TAG, "getUsedSize(): parameter is null");
            return 0;
        }
        if (!isFileExist(path)) {
            Log.i(TAG, "getUsedSize(): path is not existed path=" + path);
            return 0;
        }

        File file = new File(path);
        // A regular file reports its own length. Anything else goes through the recursive folder
        // walk.
        if (file.isFile()) {
            return file.length();
        } else {
            return getFolderSize(file);
        }
    }

    /**
     * get folder size
     */
    public static long getFolderSize(File file){
        if (file == null) {
            Log.i(TAG, "getFolderSize(File): parameter is null");
            return 0;
        }

        long size = 0;
        // listFiles returns null when file is not a directory or cannot be read, so both cases add
        // nothing and the result is 0.
        File[] fileList = file.listFiles();
        if (fileList != null && fileList.length > 0) {
            for (File t : fileList) {
                if (t.isFile()) {
                    size += t.length();
                } else {
                    // Recurses into every non-file entry, so the total is the sum of regular-file
                    // lengths at all depths.
                    size += getFolderSize(t);
                }
            }
        }
        return size;
    }

    /**
     * change file(dir) name to new
     */
    public static void renameFile(String fromPath, String toPath) {
        File fromFile = new File(fromPath);
        File toFile = new File(toPath);
        // The boolean from renameTo is not inspected, and the log line below is written whatever
        // the outcome.
        fromFile.renameTo(toFile);
        Log.i(TAG, "renameFile(): from path=" + fromPath + " to path=" + toPath);
    }


    /**
     * copy file to another file
     */
    public static boolean copy(String fromPath, String toPath) {
        // Copies without forcing the data to disk.
        return copy(fromPath, toPath, false);
    }

    /**
     * copy file to another file
     * @param fromPath  from which file
     * @param toPath    to which file, which will be created if its parent folder exist, or will be failed
     */
    public static boolean copy(String fromPath, String toPath, boolean needSync) {
        try {
            boolean rel = false;
            File source = new File(fromPath);
            File dest = new File(toPath);
            FileInputStream inA = SentryFileInputStream.Factory.create(new FileInputStream(source), source);
            // FileOutputStream creates dest or truncates an existing file. The Sentry factory
            // wraps both streams so that file IO is reported to Sentry.
            FileOutputStream outA = SentryFileOutputStream.Factory.create(new FileOutputStream(dest), dest);
            byte[] buf = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1 at end of file.
            while ((len = inA.read(buf)) > 0) {
                outA.write(buf, 0, len);
            }
            if (needSync) {
                // With needSync, the written bytes are flushed to the storage device before the
                // stream closes, so the copy is durable once true is returned.
                outA.getFD().sync();
            }
            inA.close();
            outA.close();
            rel = true;
            return rel;
        }
        catch (java.io.IOException e) {
            // Any IOException, including a missing source or dest parent folder, yields false.
            SentryLogcatAdapter.e(TAG, "copy(): IOException error");
        }
        return false;
    }

    /**
     * create folder
     * @return true - ok, false - failed
     */
    public static boolean createDir(String path) {
        if (path == null) {
            Log.i(TAG, "createDir(): parameter is null");
            return false;
        }

        boolean rel = false;
        File dir = new File(path);
        // mkdirs also creates missing parent folders. Any path that already exists makes the
        // method return true.
        if (!dir.exists() && !dir.isDirectory()) {// not existed
            Log.i(TAG, "create path=" + path);
            if (dir.mkdirs()) {
                Log.i(TAG, "App dir created");
                rel = true;
            } else {
                SentryLogcatAdapter.w(TAG, "Unable to create app dir!");
                rel = false;
            }
        }
        else {
            Log.i(TAG, "App dir already exists");
            rel = true;
        }

        return rel;
    }

    /**
     * delete file or folder(dir)
     */
    public static void deleteFileOrDir(String path) {
        if (path == null) {
            Log.i(TAG, "deleteFileOrDir(): parameter is null");
            return;
        }

        File f= new File(path);
        try {
            // Children are deleted depth-first because File.delete cannot remove a non-empty
            // directory. The recursion rebuilds each child path with "/".
            if (f.isDirectory()) {
                String[]  children = f.list();
                for(int i=0; i<children.length; i++) {
                    deleteFileOrDir(path + "/"+ children[i]);
                }
            }
            f.delete();
        }
        catch (Exception e) {
            // An exception stops the traversal at that point. Anything already deleted stays
            // deleted, and nothing is rethrown.
            SentryLogcatAdapter.e(TAG, "deleteFileOrDir() got error");
        }
    }

    /**
     * get folder of sdcard
     * @return can write folder's full path, null if something is wrong
     */
    public static String getSdcardFolder() {
        String sdcard = null;

        // Returns null unless external storage is mounted read-write.
        if (!isSdcardExist()) {
            return sdcard;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getPath());
        // The returned path ends with a slash, so callers can append a file name directly.
        sb.append("/SeldaNix_Download/");
        try {
            if(createDir(sb.toString())) {
                sdcard = sb.toString();
            }
        }
        catch(Exception e) {
            SentryLogcatAdapter.e(TAG, "startDownload(): IO error");
            e.printStackTrace();
        }

        return sdcard;
    }

    /**
     * check that sdcard exist and disk is writable
     * @return true - exist and writable, false - others
     */
    public static boolean isSdcardExist() {
        String state = Environment.getExternalStorageState();
        Log.i(TAG, "sdcardExist state=" + state);

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        // Only MEDIA_MOUNTED leads to true. Read-only and all other states return false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        }

        if (mExternalStorageAvailable && mExternalStorageWriteable) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * read assets file as string
     * @return file content, null if something is wrong
     */
    public static String getFromAssets(Context context, String fileName) {
        String result = "";
        BufferedReader buf_reader = null;
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open(fileName));
            buf_reader = new BufferedReader(reader);
            while (true) {
                String line = buf_reader.readLine();
                if (line == null) {
                    break;
                }
                // Lines are joined with no separator. For example, an asset with "a" and "b" on
                // two lines returns "ab", and an empty asset returns "".
                result = result + line;
            }
            return result;
        } catch (Exception e) {
            // read failed, null is returned
        } finally {
            try {
                if (buf_reader != null) {
                    buf_reader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                SentryLogcatAdapter.e(TAG, "Unable to close file reader.", e);
            }
        }

        // Reached only when opening or reading throws. The finally block has already closed the
        // readers.
        return null;
    }

    /**
     * read file as string, lines are joined with a space
     * @return file content, null if the file is empty or something is wrong
     */
    public static String getStringFromFile(Context context, String path) {
        File file = new File(path);
        // length() is 0 both for an empty file and for a missing one, so both return null before
        // any reader opens.
        if (file.length() == 0) {
            return null;
        }

        String result = "";
        BufferedReader buf_reader = null;
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(SentryFileInputStream.Factory.create(new FileInputStream(file), file), "UTF-8");
            buf_reader = new BufferedReader(reader);
            while (true) {
                String line = buf_reader.readLine();
                if (line == null) {
                    break;
                }
                // Each line is followed by a space. For example, "a" and "b" on two lines return
                // "a b " with a trailing space.
                result = result + line + " ";
            }
            return result;
        } catch (Exception e) {
            // read failed, null is returned
        } finally {
            try {
                if (buf_reader != null) {
                    buf_reader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                SentryLogcatAdapter.e(TAG, "Unable to close file reader.", e);
            }
        }

        return null;
    }


    /**
     * save string to file
     */
    public static boolean saveStringToFile(String filePath, String string) {
        FileOutputStream out = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates the file, so its old content is replaced and not
            // appended.
            out = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
            // getBytes uses the platform default charset.
            out.write(string.getBytes());
            // The sync makes the content durable before true is returned. The finally block closes
            // the stream on both paths.
            out.getFD().sync();
            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
            SentryLogcatAdapter.e(TAG, "saveStringToFile err: ",e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * check that file exists in assets
     * @return 0 - not existed, 1 - in assets, 2 - in applicaiton assets
     */
    public static int locateAssetPosition(Context context, String filename) {
        try {
            // The probe opens and immediately closes the asset. The application context's assets
            // are tried first and return 2; the given context's assets return 1; if both fail, the
            // result is 0.
            context.getApplicationContext().getAssets().open(filename).close();
            return 2;
        } catch (Exception e) {
            try {
                context.getAssets().open(filename).close();
                return 1;
            } catch (Exception e1) {
                return 0;
            }
        }
    }

    /**
     * Save bitmap to specify file
     */
    public static void saveBitmap(String dstFile, Bitmap bm)
            throws IOException {
        File f = new File(dstFile);
        if (!f.exists()) {
            // An IOException from createNewFile propagates to the caller. Errors from the stream
            // below are only logged.
            f.createNewFile();
        }

        try {
            FileOutputStream fOut = SentryFileOutputStream.Factory.create(new FileOutputStream(f), f);
            // PNG is lossless, so the quality value of 100 is ignored. The stream is flushed,
            // synced and closed only when compress returns true.
            if (bm.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                fOut.flush();
                fOut.getFD().sync();
                fOut.close();
            }
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
            SentryLogcatAdapter.e(TAG, "saveBitmap(): err1: ", e1);
        } catch (IOException e2) {
            e2.printStackTrace();
            SentryLogcatAdapter.e(TAG, "saveBitmap(): err2: ", e2);
        }
    }

    /**
     * unzip a zip file, entry names are appended to destFolder
     * @return true - ok, false - failed
     */
    public static boolean unZipFile(String zipFile, String destFolder) {
        try {
            FileInputStream in = SentryFileInputStream.Factory.create(new FileInputStream(zipFile), zipFile);
            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(in));
            byte[] buf = new byte[1024];
            while (true) {
                ZipEntry entry = zipIn.getNextEntry();
                if (entry == null) {
                    break;
                }
                String name = entry.getName();
                // Every entry is checked before anything is written. One that resolves outside the
                // destination throws an IOException, which ends the whole unzip with false and
                // leaves earlier entries on disk.
                File target = resolveZipEntry(destFolder, name);
                if (entry.isDirectory()) {
                    // Directory entries only create folders. Parents of file entries are also
                    // created below, so archives without directory entries still extract.
                    target.mkdirs();
                    continue;
                }
                // destFolder and name are joined by plain concatenation, matching the path that
                // resolveZipEntry checked, so destFolder normally ends with a separator.
                String outPath = destFolder + name;
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                FileOutputStream out = SentryFileOutputStream.Factory.create(new FileOutputStream(outPath), outPath);
                int len;
                // Each entry's stream ends at -1. The output is synced and closed, then closeEntry
                // moves the input on to the next entry.
                while ((len = zipIn.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.getFD().sync();
                out.close();
                zipIn.closeEntry();
            }
            zipIn.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * resolve a zip entry against destFolder, the result must stay inside the target folder
     */
    private static File resolveZipEntry(String destFolder, String name) throws IOException {
        File target = new File(destFolder + name);
        File base;
        // The allowed base depends on the form of destFolder. "/data/out/" gives base /data/out,
        // while "/data/out" with entry "x.txt" targets /data/outx.txt, so its parent /data becomes
        // the base.
        if (destFolder.isEmpty() || destFolder.endsWith("/") || destFolder.endsWith(File.separator)) {
            base = new File(destFolder);
        } else {
            base = new File(destFolder).getParentFile();
            if (base == null) {
                // A bare relative name with no parent uses the current working directory as the
                // base.
                base = new File("");
            }
        }
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Canonical paths resolve ".." and links before the prefix test. For example, base
        // /data/out/ with entry "../evil" resolves to /data/evil, which lacks the "/data/out/"
        // prefix and throws.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target folder: " + name);
        }
        return target;
    }

    /**
     * check file is symlink
     */
    public static boolean isSymlink(File file)  {
        try {
            if (file.getParent() != null) {
                // The parent is canonicalized first, so a link among the ancestors is not counted.
                // Only the last component can make the two paths differ.
                File canpath=((file.getParentFile()).getCanonicalFile());
                file=new File(canpath, file.getName());
            }
            // The file is a link when its canonical path differs from its absolute path. An
            // IOException returns false.
            return !file.getCanonicalFile().equals(file.getAbsoluteFile());
        }
        catch (java.io.IOException e) {
            SentryLogcatAdapter.e(TAG, "isSymlink IOException");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * check that path is writable
     */
    public static boolean isWriteable(String path) {
        try {
            String fullPaht = path + "/SeldaNixTestWritePermission";
            Log.i(TAG, "isWriteable(): fullPaht = " + fullPaht);

            // Writability is proved by actually creating a probe folder, which is then removed
            // whatever the result.
            boolean rel = createDir(fullPaht);
            deleteFileOrDir(fullPaht);
            return rel;
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "isWriteable(): got IO exception");
            e.printStackTrace();
            return false;
        }
    }
}
