/*
 * Static entry points that build a fresh HttpTaskOption for a GET or POST and pass an
 * HttpsRequestThread carrying it and the listener to HttpRequest.getInstance().excute. Each call
 * makes its own option, so calls share no request state. The https variants pass the URL through
 * toHttps first, while getHttp and postHttp send it unchanged. Results reach the caller only
 * through the listener.
 */
package cn.braletor.terminalsdk.https;

import android.text.TextUtils;

import cn.braletor.terminalsdk.authen.PUAuthenBaseUrl;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.base.utils.Lg;

/**
 * 请求http或https的入口类
 */

public class HttpsRequestHome {
    public static void getHttp(String url, HttpsResponseListener listener){

        Lg.d("HttpsRequestHome","v --> url = "+url);
        HttpTaskOption option = new HttpTaskOption();
        option.setUrl(url);
        HttpRequest.getInstance().excute(new HttpsRequestThread(option, listener));
    }

    public static void getHttps(String url, HttpsResponseListener listener){

        url = toHttps(url);
        Lg.d("HttpsRequestHome","v --> url = "+url);

        HttpTaskOption option = new HttpTaskOption();
        option.setUrl(url);
        HttpRequest.getInstance().excute(new HttpsRequestThread(option, listener));
    }

    private static String toHttps(String url){
        if(PUAuthenBaseUrl.isIsTest())
            return url;
        if(TextUtils.isEmpty(url) || url.startsWith("https")){
            return url;
        }
        return url.replaceFirst("^http:", "https:");
    }

    public static void postHttp( String url,String jsonString, String headName,String headValue, HttpsResponseListener listener){
        Lg.d("HttpsRequestHome","v --> url = "+url+" --headerValue--"+headValue);
        HttpTaskOption option = new HttpTaskOption();
        option.setRequestEnum(RequestEnum.POST);
        option.setUrl(url);
        option.setPostJson(jsonString);
        // Adds one caller-supplied header to the option's default header map; the JSON string
        // becomes the POST body.
        option.getHeaders().put(headName,headValue);
        HttpRequest.getInstance().excute(new HttpsRequestThread(option, listener));
    }

    /**
     * POST with the string as the request body and no extra header.
     */
    public static void postHttps(String url, String params, HttpsResponseListener listener){
        url = toHttps(url);
        Lg.d("HttpsRequestHome","v --> url = "+url);
        HttpTaskOption option = new HttpTaskOption();
        option.setRequestEnum(RequestEnum.POST);
        option.setUrl(url);
        option.setPostJson(params);
        HttpRequest.getInstance().excute(new HttpsRequestThread(option, listener));
    }

    public static void postHttps(String url, String params,String headName,String headValue, HttpsResponseListener listener){
        url = toHttps(url);
        Lg.d("HttpsRequestHome","v --> url = "+url+" --headerValue--"+headValue);
        HttpTaskOption option = new HttpTaskOption();
        option.setRequestEnum(RequestEnum.POST);
        option.setUrl(url);
        option.setPostJson(params);
        option.getHeaders().put(headName,headValue);
        HttpRequest.getInstance().excute(new HttpsRequestThread(option, listener));
    }
}
