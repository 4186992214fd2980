/*
 * Runs one HTTP request described by an HttpTaskOption and reports the result to a listener. run
 * opens the connection through ConnectionHelp with 5-second connect and read timeouts.
 * handleConnect then writes any POST body and branches on the status code. Redirect codes go to
 * handleRedirect, which checks the Location header and calls handleConnect again on a new
 * connection, so a chain of redirects produces nested calls. visitedRedirects and the option's
 * redirectUrl are the state that stops loops, and the set is cleared at the start of each run.
 */
package cn.braletor.terminalsdk.https;

import android.net.Uri;
import android.text.TextUtils;

import cn.braletor.terminalsdk.base.utils.Lg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class HttpsRequestThread implements Runnable {

    private HttpTaskOption option;
    private HttpsResponseListener listener;
    /**
     * Milliseconds, applied to both the connect and read timeouts on every connection in the
     * chain.
     */
    private int timeout = 5000;
    /** Redirect targets already requested during the current run. */
    private final Set<String> visitedRedirects = new HashSet<>();

    public HttpsRequestThread(HttpTaskOption option, HttpsResponseListener listener) {
        this.option = option;
        this.listener = listener;
    }

    /**
     * 处理请求结果
     *
     * @param conn
     * @throws IOException
     */
    private void handleConnect(HttpURLConnection conn) throws IOException {
        // The body is written only for a POST with non-empty JSON, encoded in the option's
        // charset, and it is sent before getResponseCode reads the reply.
        if (option.getRequestEnum() == RequestEnum.POST) {
            if (!TextUtils.isEmpty(option.getPostJson())) {
                OutputStream os = conn.getOutputStream();
                byte[] btype = option.getPostJson().getBytes(option.getCharSet());
                os.write(btype);
                os.flush();
                os.close();
            }
        }

        int code = conn.getResponseCode();
        Lg.d("HttpsRequestThread","handleConnect code == "+code);
        if (code == HttpURLConnection.HTTP_OK) {
            // Reads with the platform default charset and joins lines with no separator, so line
            // breaks in the response are dropped.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            StringBuffer sb = new StringBuffer();
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            listener.onSuccess(option.getUrl(), sb.toString());
        } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            listener.onError(option.getUrl(), new BaseException(code, "网络异常,请求失败"));
        } else if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_SEE_OTHER || code == HttpURLConnection.HTTP_CREATED
                || code == /*HTTP_TEMP_REDIRECT=307*/307) {
            // 30x重定向地址
            String redirectUrl = conn.getHeaderField("Location");
            handleRedirect(code, conn, redirectUrl);
        } else {
            // Every status not handled above, including 5xx, is reported through onError with its
            // code.
            listener.onError(option.getUrl(), new BaseException(code, "网络异常"));
        }
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        // Each run starts with an empty visited set, but option.redirectUrl is not reset here and
        // keeps its value across runs.
        visitedRedirects.clear();
        try {
            URL url = ConnectionHelp.handleUrl(option.getUrl(),option);
            conn = ConnectionHelp.handleConnection(url,option);
            ConnectionHelp.setConnectParam(option,conn);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.connect();
            handleConnect(conn);

        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
             e.printStackTrace();
             // Failures to build or open the connection wrap the cause, so the reported code stays
             // -1.
             listener.onError(option.getUrl(),new BaseException(e));
        }finally {
            if(conn!=null){
                conn.disconnect();
            }
        }
    }

    /**
     * 处理重定向请求结果
     *
     * @param code
     * @param conn
     * @param redirectUrl
     */
    private void handleRedirect(int code, HttpURLConnection conn, String redirectUrl) {

        Lg.d("HttpsRequestThread","30x跳转，新url为【"+redirectUrl+"】 1");
        // A missing Location header, or the literal text "null", ends the chain with an error
        // instead of requesting an empty target.
        if(TextUtils.isEmpty(redirectUrl) || redirectUrl.equalsIgnoreCase("null") ){
            if(listener != null){
                listener.onError(redirectUrl, new BaseException(code, "获取重定向链接失败"));
            }
            return;
        }

        // A repeat of the last stored redirect target counts as a loop.
        if ((!TextUtils.isEmpty(option.getRedirectUrl())) && option.getRedirectUrl().equals(redirectUrl)) {
            if(listener != null){
                listener.onError(redirectUrl, new BaseException(code, "获取重定向链接死循环"));
            }
            return;
        }

        if(redirectUrl.startsWith("/")){
            Uri uri = Uri.parse(option.getUrl());
            if( uri != null && !TextUtils.isEmpty(uri.getHost()) ){
                redirectUrl = uri.getScheme() + "://" + uri.getEncodedAuthority() + redirectUrl;
            }
        }

        Lg.d("HttpsRequestThread","30x跳转，新url为【"+redirectUrl+"】 2");

        // Any target already requested in this run also counts as a loop.
        if (!visitedRedirects.add(redirectUrl)) {
            if(listener != null){
                listener.onError(redirectUrl, new BaseException(code, "获取重定向链接死循环"));
            }
            return;
        }

        if (!ConnectionHelp.checkUrl(redirectUrl)) {
            listener.onError(redirectUrl, new BaseException(code, "重定向url错误,连接失败"));
            return;
        }

        // Stores this target for the next hop's last-target check, then drops the current
        // connection before opening the next one.
        option.setRedirectUrl(redirectUrl);
        conn.disconnect();

        HttpURLConnection conn2 = null;
        try {
            // The new connection reuses the option's proxy, headers and timeouts, and
            // handleConnect can come back here for a further redirect.
            URL rediectURL = ConnectionHelp.handleUrl(redirectUrl,option);
            conn2 = ConnectionHelp.handleConnection(rediectURL,option);
            ConnectionHelp.setConnectParam(option,conn2);
            conn2.setConnectTimeout(timeout);
            conn2.setReadTimeout(timeout);
            conn2.connect();
            handleConnect(conn2);
        } catch (IOException |NoSuchAlgorithmException| KeyManagementException e) {
            e.printStackTrace();
            // Errors on a redirect hop are reported against the option's original URL, not against
            // the redirect target.
            listener.onError(option.getUrl(),new BaseException(e));
        }finally {
            if(conn2!=null){
                conn2.disconnect();
            }
        }
    }
}
