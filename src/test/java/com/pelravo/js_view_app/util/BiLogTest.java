package com.pelravo.js_view_app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.util.http.HttpConnection;
import com.pelravo.js_view_app.util.http.JSViewHttpProxy;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BiLogTest {

    @Test
    public void disabledBiConfigSendsNothing() throws Exception {
        // The analytics host is fixed and https: the requester's proxy hook shows what would go out.
        List<Uri> sent = Collections.synchronizedList(new ArrayList<>());
        JSViewHttpRequester.setHttpProxy(new JSViewHttpProxy() {
            @Override
            public List<InetAddress> lookup(String host) {
                return null;
            }

            @Override
            public HttpConnection openConnection(URL url) {
                sent.add(Uri.parse(url.toString()));
                return null;
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        try {
            JSViewApp.getInstance().setConfig("disableBILOG", true);
            BiLog.pageView(context, "popup", "off", null);
            BiLog.miniAppQuitLog(context, "1.0", 5, "http://127.0.0.1/app", "off", "off");
            JSViewApp.getInstance().setConfig("disableBILOG", false);
            BiLog.pageQuit(context, "popup", "on", 3);
            for (int i = 0; i < 100 && sent.isEmpty(); i++) {
                Thread.sleep(20);
            }
            Thread.sleep(200);
        } finally {
            JSViewHttpRequester.setHttpProxy(null);
        }

        assertEquals(1, sent.size());
        assertEquals("analytics.example", sent.get(0).getHost());
        assertEquals("page_quit", sent.get(0).getQueryParameter("event"));
        assertEquals("on", sent.get(0).getQueryParameter("page_title"));
    }
}
