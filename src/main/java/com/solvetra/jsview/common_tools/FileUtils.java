/*
 * Static helpers over java.io.File and java.nio.file for removing trees, making directories,
 * writing and reading files and managing symbolic links. Failures are logged, not thrown, so
 * callers get no error signal apart from readToString's null.
 */
package com.solvetra.jsview.common_tools;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/**
 * File helpers of the core cache. Symbolic links are removed as links: rm never follows them.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    /** Chooses the names deleteFileWithChecker removes. */
    public interface DeleteFilter {
        boolean filterFile(String name);
    }

    private FileUtils() {
    }

    public static void rm(String path) {
        Path root = new File(path).toPath();
        // Checked without following links, so a dangling link still counts as existing and is
        // removed.
        if (!Files.exists(root, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        try {
            // The walk does not follow links, so a link goes to visitFile and is deleted as a
            // file. Each directory is deleted in postVisitDirectory, only after all its entries.
            // The first failure ends the walk and leaves the rest in place.
            Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "Error: rm failed, path=" + path, e);
        }
    }

    public static void mkdir(String path) {
        File dir = new File(path);
        // An existing path of any kind counts as done, so a plain file there is left as it is and
        // nothing is logged.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Error: mkdir failed, path=" + path);
        }
    }

    /** mode is written as the octal digits of a chmod, e.g. 755. */
    public static void mkdir(String path, int mode) {
        mkdir(path);
        // mode is read as decimal digits: 755 gives owner rwx and group and others r-x. An octal
        // literal such as 0755 is the number 493 and gives other bits. A mode without exactly
        // three digits, such as 70, skips the chmod and leaves the directory as made.
        String digits = Integer.toString(mode);
        if (digits.length() != 3) {
            return;
        }
        Set<PosixFilePermission> perms = new HashSet<>();
        PosixFilePermission[] all = PosixFilePermission.values();
        for (int i = 0; i < 3; i++) {
            int bits = digits.charAt(i) - '0';
            for (int b = 0; b < 3; b++) {
                // 4 >> b tests read, write and execute in turn, matching the owner, group, others
                // order of PosixFilePermission.values().
                if ((bits & (4 >> b)) != 0) {
                    perms.add(all[i * 3 + b]);
                }
            }
        }
        try {
            // The set replaces all existing permission bits.
            Files.setPosixFilePermissions(new File(path).toPath(), perms);
        } catch (Exception e) {
            Log.w(TAG, "Warning: chmod failed, path=" + path);
        }
    }

    public static void writeToFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            mkdir(parent.getAbsolutePath());
        }
        // Overwrites any existing file; the text is written as UTF-8.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Error: writeToFile failed, path=" + path, e);
        }
    }

    public static void writeToFile(InputStream in, File file, boolean createParent) {
        if (createParent && file.getParentFile() != null) {
            mkdir(file.getParentFile().getAbsolutePath());
        }
        // The input stream is not closed here; the caller keeps ownership of it.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error: writeToFile failed, path=" + file, e);
        }
    }

    /** The content of the file, or null when it cannot be read. */
    public static String readToString(String path) {
        try {
            // Reads the whole file into memory at once.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Removes every entry of the directory whose name the filter chooses. */
    public static void deleteFileWithChecker(String dir, DeleteFilter filter) {
        File[] files = new File(dir).listFiles(new FilteredNameFilter(dir, filter));
        // listFiles gives null when dir is missing, is not a directory, or cannot be read.
        if (files == null) {
            return;
        }
        for (File f : files) {
            rm(f.getAbsolutePath());
        }
    }

    public static boolean acceptByDeleteFilter(DeleteFilter filter, String dir, File file, String name) {
        // Only names listed directly in dir pass, with the directories compared by absolute path,
        // and then only if the filter picks them.
        return file != null && new File(dir).getAbsoluteFile().equals(file.getAbsoluteFile())
                && filter.filterFile(name);
    }

    public static boolean isSymlink(File file) {
        return Files.isSymbolicLink(file.toPath());
    }

    /** Makes link a symbolic link to src, replacing a link already there. */
    public static void ln(String src, String link) {
        Path linkPath = new File(link).toPath();
        try {
            // Only an existing link is removed; a regular file or directory at link makes
            // createSymbolicLink throw, and that is logged. Between the delete and the create, no
            // link exists.
            if (Files.isSymbolicLink(linkPath)) {
                Files.delete(linkPath);
            }
            // The target is stored as given, so a relative src is resolved against the link's own
            // directory.
            Files.createSymbolicLink(linkPath, new File(src).toPath());
        } catch (IOException e) {
            Log.e(TAG, "Error: ln failed, src=" + src + " link=" + link, e);
        }
    }
}
