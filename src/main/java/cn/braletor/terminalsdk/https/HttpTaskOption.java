/*
 * Holds the settings for one request: method, URL, body, charset, headers, proxy, cookies and the
 * last redirect target. HttpsRequestHome fills it and HttpsRequestThread reads it. The thread
 * writes redirectUrl back while it follows redirects, so the option object carries that state from
 * one hop to the next.
 */
package cn.braletor.terminalsdk.https;

import android.text.TextUtils;

import java.net.CookieManager;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

public class HttpTaskOption {

    private CookieManager cookieManager;
    private RequestEnum requestEnum;
    private String url;
    private Map params;
    private String postJson;       //发送的post的json
    private String charSet;
    /**
     * Starts as an empty map so callers can put into getHeaders() directly; setHeaders replaces
     * the whole map.
     */
    private Map headers = new HashMap();
    private Proxy proxy;     //代理服务器
    /**
     * Empty means no redirect has been stored yet; the loop check compares a new Location header
     * only against this last value.
     */
    private String redirectUrl = "";    // 用于记录301的重定向url, 防止死循环
    private boolean chunked = false;

    /**
     * Defaults to GET with utf-8; the URL stays null until setUrl is called.
     */
    public HttpTaskOption() {
        charSet = "utf-8";
        requestEnum = RequestEnum.GET;
    }

    public String getCharSet() {
        // Falls back to utf-8 when the charset was set to null or empty, so encoding the body
        // always has a charset name.
        return TextUtils.isEmpty(charSet) ? "utf-8" : charSet;
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    public Map getHeaders() {
        return headers;
    }

    public Map getParams() {
        return params;
    }

    public String getPostJson() {
        return postJson;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public RequestEnum getRequestEnum() {
        return requestEnum;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChunked() {
        return chunked;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public void setChunked(boolean chunked) {
        this.chunked = chunked;
    }

    public void setCookieManager(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public void setPostJson(String postJson) {
        this.postJson = postJson;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setRequestEnum(RequestEnum requestEnum) {
        this.requestEnum = requestEnum;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
