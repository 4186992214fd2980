/*
 * Downloads a URL into a string or file target over HttpURLConnection, retrying the request
 * against alternative IP addresses from NetConfig's host table. doGet builds a DnsPair once, then
 * asks openConnection for attempt 0, 1, 2 and so on until a download succeeds or no address
 * remains. download reads the body in 64 KB chunks, reports progress in 5% steps and maps each
 * failure to a negative status. recordError keeps details of the latest failure in debugInfo,
 * which onComplete receives.
 */
package com.solvetra.utils;

import android.os.NetworkOnMainThreadException;
import android.util.Log;

import util.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Http请求
 */
public class HttpClient {

  private String url = null;
  private NetConfig config = null;
  /**
   * Status of the last attempt: 0 success, -1 network call on the main thread, -2 unexpected
   * exception, -3 aborted, -5 I/O error, -6 bad HTTP status or failure before reading, -7 unknown
   * host.
   */
  private int resultCode = -2;
  private JSONObject debugInfo = new JSONObject();//for debug purpose
  private boolean aborted = false;

  public HttpClient(String url, NetConfig config) {
    // fix "//"  -> "/"
    url = url.replace("//", "/");
    //fix ":/" -> "://"
    url = url.replace(":/", "://");
    this.url = url;
    this.config = config;
  }

  /**
   * http get 到一个 string
   */
  public int get(StringBuilder str) {
    return get(str, null, null);
  }

  public int get(StringBuilder str, HttpCallback cb, Object userRef) {
    OutputTarget out = new OutputTarget(this, str);
    return doGet(out, cb, userRef);
  }

  /**
   * http get 到一个文件
   */
  public int get(File file, HttpCallback cb, Object userRef) {
    OutputTarget out = new OutputTarget(this, file);
    return doGet(out, cb, userRef);
  }

  public int doGet(OutputTarget target, HttpCallback cb, Object userRef) {
    Log.i("HttpClient", "HttpClient.syncGet() start url=" + this.url);
    do {
      // Built once per call; an unknown-host failure can later grow its altIps.
      NetConfig.DnsPair pair = NetConfig.prepareAltUrlInfo(this.url, this.config);
      int alter;

      HttpURLConnection connection = null;
      // alter indexes pair.altIps; the loop ends on success or when openConnection has no address
      // for this index, and any other failure moves on to the next index.
      for (alter = 0; ; alter++) {
        try {
          connection = openConnection(this.url, pair, alter);
          if (connection != null) {
            // The target stream is opened for every attempt, and the finally block calls
            // target.finish() after each one.
            this.resultCode = download(connection, target.openStream(), cb, userRef);
            if (this.resultCode == 0) {
              break;
            }
            // For a repair domain this appends its IPs: altIps [null] plus two IPs becomes size 3,
            // so attempts 1 and 2 go to the IPs and attempt 3 ends the loop.
            if (this.resultCode == -7) {
              NetConfig.addDnsRepairList(pair);
            }
          } else {
            // 没有更多可尝试的地址
            break;
          }
        } catch (IOException e) {
          this.resultCode = -5;
          this.recordError(connection, e);
        } catch (Exception e) {
          this.resultCode = -2;
          this.recordError(connection, e);
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
          target.finish();
        }
      }
    } while (false);
    Log.i("HttpClient", "HttpClient.syncGet() end url=" + this.url);

    // Runs once after all attempts; the final null-connection break leaves resultCode as set by
    // the last attempt that ran.
    if (cb != null) {
      cb.onComplete(userRef, this.resultCode, this.debugInfo);
    }

    return this.resultCode;
  }

  private int download(HttpURLConnection connection, OutputStream out, HttpCallback cb, Object userRef) throws IOException {
    InputStream inputStream;
    try {
      connection.setConnectTimeout(10 * 1000);
      connection.setReadTimeout(15 * 1000);
      int code = connection.getResponseCode();
      Log.i("HttpClient", "HttpClient.get(): statuscode=" + code);


      // 304 Not Modified counts as success and its body is read like a 200 response.
      if (code != HttpURLConnection.HTTP_OK
              && code != HttpURLConnection.HTTP_NOT_MODIFIED) {

        recordError(connection, null);

        Log.e("HttpClient", "HttpClient.get() failed, url=" + connection.getURL()
                + " status code=" + code);

        return -6;
      }
      inputStream = connection.getInputStream();

    } catch (NetworkOnMainThreadException e1) {
      recordError(connection, e1);
      e1.printStackTrace();
      return -1;
    } catch (UnknownHostException e) {
      e.printStackTrace();
      return -7;//未知主机
    } catch (Exception e) {
      recordError(connection, e);
      e.printStackTrace();
      return -6;
    }


    int len = 65536;
    byte b[] = new byte[len];
    int read;
    long totalRead = 0;
    // -1 when the length is unknown; the percentage below is then negative and never matches
    // totalRead, so onProgress never fires.
    long contentLength = connection.getContentLength();

    BufferedInputStream is = null;

    try {
      is = new BufferedInputStream(inputStream);

      long last = 0;

      while (!this.aborted) {
        read = is.read(b, 0, len);
        if (read < 0) {
          return 0;
        }
        out.write(b, 0, read);
        totalRead += read;
        // Progress buckets are 5% wide: with contentLength 1000, 60 bytes gives 6% and bucket 1,
        // so onProgress fires on entering bucket 1 and next at 100 bytes (bucket 2) or at the last
        // byte.
        long now = 100 * totalRead / contentLength;
        now /= 5;
        if (now > last || totalRead == contentLength) {
          if (cb != null) {
            cb.onProgress(userRef, totalRead, contentLength);
          }
          last = now;
        }
      }
      // 被中止
      return -3;

    } catch (Exception e) {
      recordError(connection, e);
      e.printStackTrace();
      return -5;
    } finally {
      if (is != null) {
        is.close();
      }
    }
  }

  public JSONObject getDebugInfo() {
    return this.debugInfo;
  }

  /**
   * Replaces debugInfo with a new object, so only the latest failure is kept; exception is null
   * for a bad HTTP status, leaving the "exception" entry empty.
   */
  private void recordError(HttpURLConnection connection, Exception exception) {
    synchronized (HttpClient.class) {
      this.debugInfo = new JSONObject();
      try {
        StringWriter sw = new StringWriter();
        if (exception != null) {
          PrintWriter pw = new PrintWriter(sw);
          exception.printStackTrace(pw);
        }
        this.debugInfo.put("exception", sw.toString());
        this.debugInfo.put("url", connection != null ? ("" + connection.getURL()) : "none");
        JSONArray headers = new JSONArray();
        if (connection != null) {
          Map<String, List<String>> headerFields = connection.getHeaderFields();
          for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            String str = entry.getKey();
            str += "=";
            str += Arrays.toString(entry.getValue().toArray());
            headers.put(str);
          }
        }
        this.debugInfo.put("headers", headers);
        this.debugInfo.put("response", connection != null ? connection.getResponseCode() : "none");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * With mapped IPs the address comes from altUrlForDns, which returns null past the list end;
   * without them only attempt 0 gets the unchanged url and later attempts end the loop.
   */
  private HttpURLConnection openConnection(String url, NetConfig.DnsPair pair, int alter) throws IOException {
    DnsAltUrl dnsAltInfo = null;

    if (pair.originHost != null && pair.altIps.size() != 0) { //域名与IP地址对应

      dnsAltInfo = NetConfig.altUrlForDns(url, pair, alter);

      if (dnsAltInfo == null) {
        return null;
      }
    } else if (alter != 0) {
      return null;
    } else {
      dnsAltInfo = new DnsAltUrl();
      dnsAltInfo.url = url;
    }

    URL realUrl = new URL(dnsAltInfo.url);
    HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();

    // When an IP replaced the host, the original name goes in the Host header and, for https, to
    // configureSsl.
    if (dnsAltInfo.altered) {
      CommonUtils.appendAndLog(new StringBuilder("dnsAlt set host="), dnsAltInfo.host, "HttpClient");
      conn.setRequestProperty("Host", dnsAltInfo.host);
      if (url.indexOf("https://") == 0) {
        Log.d("HttpClient", "dnsAlt makeHttpsHost url=" + realUrl);
        IpHostVerification.configureSsl((HttpsURLConnection) conn, dnsAltInfo.host);
      }
    } else {
      if (url.indexOf("https://") == 0) {
        IpHostVerification.configureSsl((HttpsURLConnection) conn, null);
      }
      Log.d("HttpClient", "not dnsAlt");
    }

    if (this.config != null && this.config.cookie != null && !this.config.cookie.isEmpty()) {
      Log.d("HttpClient", "apply cookie");
      conn.setRequestProperty("Cookie", this.config.cookie);
    }
    Log.d("HttpClient", "openConnection finished");

    return conn;
  }

  public interface HttpCallback {
    public void onProgress(Object userRef, long readBytes, long totalBytes);

    public void onComplete(Object userRef, int status, JSONObject debugInfo);
  }

}
