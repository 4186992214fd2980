/*
 * Static file and string helpers for an Android app: recursive delete, reading the CPU ABI
 * property, pulling an md5 value out of text, hex-encoding bytes, and extracting a zip archive
 * into a directory while skipping entries whose paths leave it. Failures in the ABI lookup and in
 * zip extraction are logged through SentryLogcatAdapter, and unzip then rethrows. Subclasses must
 * supply certificate-chain verification.
 */
package charrange;

import android.os.Build;
import android.util.Log;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.SSLPeerUnverifiedException;

import util.CommonUtils;
import io.sentry.android.core.SentryLogcatAdapter;

public abstract class FileUtils2 {
  public static void deleteRecursively(File file) {
    if (file != null && file.exists()) {
      if (file.isFile()) {
        file.delete();
      } else if (file.isDirectory()) {
        File[] files = file.listFiles();
        if (files.length == 0) {
          file.delete();
        } else {
          // Children are deleted first because a directory can only be removed once it is empty.
          for (File f : files) {
            deleteRecursively(f);
          }
          file.delete();
        }
      }
    }
  }

  public static String getCpuAbi() {
    try {
      // Build.getString is a private static method, so it is found by reflection, made accessible
      // and invoked with a null receiver.
      Method declaredMethod = Build.class.getDeclaredMethod("getString", String.class);
      declaredMethod.setAccessible(true);
      Object abi = declaredMethod.invoke(null, new Object[]{"ro.product.cpu.abi"});
      if (!"unknown".equals(abi)) {
        return (String) abi;
      }
    } catch (Exception e) {
      SentryLogcatAdapter.e("CommonUtils", "::getSystemProperty error.", e);
    }
    // Reached when the property reads "unknown" or when reflection throws.
    return "armeabi-v7a";
  }


  public static String extractMd5(String str) {
    if (null != str && !"".equals(str)) {
      String ret = "";
      Pattern r = Pattern.compile("md5=[a-fA-f0-9\\\\d]{32}");
      Matcher m = r.matcher(str);
      // Only the first match matters: for "a?md5=" followed by 32 matching characters and then
      // "&b", those 32 characters are returned and the loop breaks; no match leaves the result as
      // "".
      while (m.find()) {
        String s = m.group();
        CommonUtils.logDebug("md5Str = ", s, "CommonUtils");
        if (null != s) {
          String[] params = s.split("=");
          if (null != params && params.length > 1) {
            ret = params[1];
            break;
          }
        }
      }
      return ret;
    } else {
      return "";
    }
  }

  public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};;

  public static String toHexString(byte[] b) {
    StringBuilder sb = new StringBuilder(b.length * 2);
    for (int i = 0; i < b.length; i++) {
      // Masking with 0xf0 and 0x0f drops sign extension, so byte -1 (0xFF) gives "ff" and 0x3C
      // gives "3c".
      sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
      sb.append(HEX_DIGITS[b[i] & 0x0f]);
    }
    return sb.toString();
  }


  public static void unzip(File zipFile, String descDir) {
    long start = System.currentTimeMillis();

    if (!zipFile.exists()) {
      throw new RuntimeException(zipFile.getPath() + "所指文件不存在");
    }
    ZipFile zf = null;
    try {
      zf = new ZipFile(zipFile);
      String basePath = new File(descDir + "/").getCanonicalPath();
      // The trailing separator keeps a sibling such as "/data/out2" from passing the prefix test
      // for "/data/out"; an entry that resolves to the base itself is still let through by the
      // equality check.
      String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      for (Enumeration entries = zf.entries(); entries.hasMoreElements(); ) {
        ZipEntry entry = ((ZipEntry) entries.nextElement());
        String name = entry.getName();
        // entries that resolve outside the target directory are skipped
        String targetPath = new File(descDir + "/" + name).getCanonicalPath();
        if (name == null || (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix))) {
          SentryLogcatAdapter.e("CommonUtils", "Error: forbidden unzip with ../ name=" + name);
          continue;
        }
        if (entry.isDirectory()) {
          String path = descDir + "/" + entry.getName();
          new File(path).mkdirs();
        } else {
          File desFile = new File(descDir + "/" + entry.getName());
          if (!desFile.getParentFile().exists()) {
            desFile.getParentFile().mkdirs();
          }
          desFile.createNewFile();
          InputStream in = zf.getInputStream(entry);
          FileOutputStream out = SentryFileOutputStream.Factory.create(new FileOutputStream(desFile),
              desFile);
          // Each entry is copied through a 1 MB buffer until read returns -1.
          byte buffer[] = new byte[1024 * 1024];
          for (int read = 0; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
          }
          out.close();
          in.close();
        }
      }
      long costs = System.currentTimeMillis() - start;
      Log.d("CommonUtils", "解压完成，耗时：" + costs + " ms");
    } catch (Exception e1) {
      SentryLogcatAdapter.e("CommonUtils", "unzip error from ZipUtils", e1);
      // Any failure, including I/O inside one entry, aborts the whole extraction, and files
      // already written are left in place.
      throw new RuntimeException("unzip error from ZipUtils", e1);
    } finally {
      // close runs on both success and failure; a close error is only logged, so it cannot replace
      // the exception being thrown.
      if (zf != null) {
        try {
          zf.close();
        } catch (Exception e2) {
          SentryLogcatAdapter.e("CommonUtils", "close zipFile error.", e2);
        }
      }
    }
  }

  public abstract List verifyChain(String host,
      List chain) throws SSLPeerUnverifiedException;
}
