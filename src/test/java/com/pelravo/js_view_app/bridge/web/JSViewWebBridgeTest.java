/*
 * Opens a page through JSViewWebBridge.openWeb with a rectangle in design units. It checks that
 * the WebView added to the top JSViewItem loads the page and is scaled to the item's width. It
 * then closes the WebView by the key that openWeb answered.
 */
package com.pelravo.js_view_app.bridge.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelravo.js_view_app.MiniAppRun;
import com.pelravo.js_view_app.view.JSViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSViewWebBridge: real WebViews over the mini app, placed by its design size. */
@RunWith(RobolectricTestRunner.class)
public class JSViewWebBridgeTest {

    /**
     * Answers the item's first WebView child, or null when there is none.
     */
    private static WebView web(JSViewItem item) {
        for (int i = 0; i < item.getChildCount(); i++) {
            View child = item.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
        }
        return null;
    }

    @Test
    public void opensAWebViewScaledFromTheDesignSizeAndClosesIt() throws Exception {
        MiniAppRun run = MiniAppRun.start(MiniAppRun.appUrl());
        JSViewItem item = run.top();
        String page = "http://127.0.0.1/page.html";
        // The design is twice the item's width: half its width, placed a quarter in.
        int designW = item.getWidth() * 2;

        // For an item 1000 wide: designW is 2000, x is 500, w is 1000 and h is 500; the scale 1000
        // / 2000 = 0.5 gives a leftMargin of 250 and a width of 500.
        int key = (Integer) run.js("JSViewWebBridge", "openWeb", page,
                "{\"x\":" + designW / 4 + ",\"y\":0,\"w\":" + designW / 2 + ",\"h\":" + designW / 4 + ",\"designW\":" + designW + ",\"designH\":" + designW + "}", null);
        // The WebView is added asynchronously, so the looper runs until it appears.
        run.await(() -> web(item) != null);
        WebView web = web(item);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertEquals(item.getWidth() / 2, lp.width);
        assertEquals(item.getWidth() / 4, lp.leftMargin);

        run.js("JSViewWebBridge", "closeWeb", key);
        run.await(() -> web(item) == null);
        // Closing detaches the WebView from the item.
        assertNull(web.getParent());
    }
}
