/*
 * Applies thumb and track drawables to a WebView's horizontal and vertical scrollbars. On API 29
 * (Q) and later each setter is called directly. Below that, the same public method is looked up by
 * reflection. Any failure there, such as the method not existing on that platform, is printed, and
 * the drawable is simply not applied.
 */
package com.pelravo.js_view_app.bridge.web;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewUtils {

    /**
     * Never throws: reflection errors, including exceptions raised inside the invoked setter, are
     * caught and printed.
     */
    public static void setHorizontalScrollbarThumbDrawable(WebView mWebView, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mWebView.setHorizontalScrollbarThumbDrawable(drawable);
        } else {
            try {
                // getMethod finds only public methods, so on older releases a missing setter ends
                // the call with NoSuchMethodException.
                Method method =
                        WebView.class.getMethod(
                                "setHorizontalScrollbarThumbDrawable", new Class[] {Drawable.class});
                method.invoke(mWebView, drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same version split as the horizontal thumb setter, applied to the horizontal track.
     */
    public static void setHorizontalScrollbarTrackDrawable(WebView mWebView, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mWebView.setHorizontalScrollbarTrackDrawable(drawable);
        } else {
            try {
                Method method =
                        WebView.class.getMethod(
                                "setHorizontalScrollbarTrackDrawable",
                                new Class[] {Drawable.class});
                method.invoke(mWebView, drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Vertical counterpart of the thumb setter, with the same fallback and the same silent
     * failure.
     */
    public static void setVerticalScrollbarThumbDrawable(WebView mWebView, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mWebView.setVerticalScrollbarThumbDrawable(drawable);
        } else {
            try {
                Method method =
                        WebView.class.getMethod(
                                "setVerticalScrollbarThumbDrawable", new Class[] {Drawable.class});
                method.invoke(mWebView, drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Vertical track setter; below Q, success depends entirely on the reflected lookup.
     */
    public static void setVerticalScrollbarTrackDrawable(WebView mWebView, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mWebView.setVerticalScrollbarTrackDrawable(drawable);
        } else {
            try {
                Method method =
                        WebView.class.getMethod(
                                "setVerticalScrollbarTrackDrawable", new Class[] {Drawable.class});
                method.invoke(mWebView, drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
