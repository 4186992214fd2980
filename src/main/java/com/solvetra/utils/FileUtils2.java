/*
 * Thin path-string wrappers over java.io, java.nio.file and FileUtils. Most methods catch
 * IOException and log it, then signal failure through the return value: false, null or -1.
 * Deletion and chmod go through FileUtils, while reads, writes, moves and MD5 checks use Files
 * directly.
 */
package com.solvetra.utils;

import android.util.Log;

import com.solvetra.jsview.common_tools.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

/**
 * File helpers of the core updater. Paths are plain strings; failures are logged and reported by
 * the return value.
 */
public final class FileUtils2 {
  private static final String TAG = "FileUtils2";

  private FileUtils2() {
  }

  public static boolean makeDirs(String path) {
    File dir = new File(path);
    // An existing directory counts as success. If a regular file sits at the path, isDirectory is
    // false and mkdirs fails, so the result is false.
    return dir.isDirectory() || dir.mkdirs();
  }

  /** mode is written as the octal digits of a chmod, e.g. 777. */
  public static boolean makeDirs(String path, int mode) {
    if (!makeDirs(path)) {
      return false;
    }
    // The mode is applied only once the directories exist. FileUtils.mkdir's outcome is not
    // checked, so true means only that the directories exist.
    FileUtils.mkdir(path, mode);
    return true;
  }

  /** Removes a file or a directory with all it holds. */
  public static void deleteDir(String path) {
    FileUtils.rm(path);
  }

  public static boolean writeFile(String path, String content) {
    try {
      // Files.write creates or truncates the file. A missing parent dir throws IOException, which
      // becomes false.
      Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
      return true;
    } catch (IOException e) {
      Log.e(TAG, "writeFile failed, path=" + path, e);
      return false;
    }
  }

  /** The content of the file, or null when it cannot be read. */
  public static String readFile(String path) {
    try {
      // The whole file is read into memory and decoded as UTF-8, and malformed bytes become
      // replacement characters.
      return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      Log.e(TAG, "readFile failed, path=" + path, e);
      return null;
    }
  }

  public static boolean exists(String path) {
    return new File(path).exists();
  }

  public static String parentPath(String path) {
    // Null when the path has no parent, as with a bare "core.zip".
    return new File(path).getParent();
  }

  /** The length of the file, or -1 when there is no such file. */
  public static long fileLength(String path) {
    File file = new File(path);
    // A directory also gives -1, since isFile is false; an empty file gives 0.
    return file.isFile() ? file.length() : -1;
  }

  /** The last path segment of the URL, without query or fragment. */
  public static String fileNameFromUrl(String url) {
    String path = url;
    int end = path.length();
    int query = path.indexOf('?');
    if (query >= 0) {
      end = query;
    }
    int fragment = path.indexOf('#');
    if (fragment >= 0 && fragment < end) {
      end = fragment;
    }
    path = path.substring(0, end);
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public static boolean checkMd5(String path, String md5) {
    // A null expected hash counts as a mismatch without opening the file.
    if (md5 == null) {
      return false;
    }
    try (InputStream in = Files.newInputStream(new File(path).toPath())) {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      // Hashes the file in 64 KiB chunks, so large files are never held in memory whole.
      byte[] buffer = new byte[64 * 1024];
      for (int read; (read = in.read(buffer)) != -1; ) {
        digest.update(buffer, 0, read);
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : digest.digest()) {
        // The & 0xff makes each byte print as exactly two digits. equalsIgnoreCase then lets an
        // uppercase expected hash match.
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString().equalsIgnoreCase(md5);
    } catch (Exception e) {
      Log.e(TAG, "checkMd5 failed, path=" + path, e);
      return false;
    }
  }

  /** Moves a file or a directory; an existing file at the target is replaced. */
  public static boolean moveFile(String from, String to) {
    try {
      File target = new File(to);
      // The parent is created first, and its result is ignored. If it is still missing, the move
      // throws and false is returned.
      if (target.getParentFile() != null) {
        makeDirs(target.getParent());
      }
      // REPLACE_EXISTING overwrites a file or an empty directory. A non-empty target directory
      // throws DirectoryNotEmptyException, which gives false.
      Files.move(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return true;
    } catch (IOException e) {
      Log.e(TAG, "moveFile failed, from=" + from + " to=" + to, e);
      return false;
    }
  }
}
