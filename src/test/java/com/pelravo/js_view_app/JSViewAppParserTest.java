package com.pelravo.js_view_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.extension.parser.AppIdParser;
import com.pelravo.js_view_app.util.Common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppIdDiscoveryHandler;
import stubserver.LocalServer;

/** Mini-app URLs through JSViewApp's parser (one per scheme), the params' rules and their cache. */
@RunWith(RobolectricTestRunner.class)
public class JSViewAppParserTest {
    private static final String HOST = LocalServer.baseUrl();

    /** What the parser called back with. */
    static final class Result {
        int code;
        MiniAppParams params;
        List<String> unknownKeys = new ArrayList<>();
    }

    static Result parse(Uri uri, Object extendData) throws InterruptedException {
        Result result = new Result();
        JSViewApp.getInstance().getMiniAppParamsParser().parseUrl(uri, extendData, (code, params, unknown) -> {
            result.params = params;
            if (unknown != null) {
                for (Map.Entry<String, Object> entry : (Collection<Map.Entry<String, Object>>) unknown) {
                    result.unknownKeys.add(entry.getKey());
                }
            }
            result.code = code;
        });
        for (int i = 0; i < 100 && result.code == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return result;
    }

    @Test
    public void httpUrlTakesKnownQueryKeysAndKeepsTheRestOnTheUrl() throws Exception {
        Result r = parse(Uri.parse("http://cdn.example/app/index.js?coreVersionRange=811136x&AddHistory=false&UIFixedSize=abc&lang=en#home"), null);

        assertEquals(1, r.code);
        assertEquals("811136+", r.params.getCoreVersionRange());
        assertFalse(r.params.isAddToHistory());
        assertEquals("abc", r.params.getUIFixedSize());
        assertEquals("http://cdn.example/app/index.js?lang=en#home", r.params.getUrl());
        assertEquals(List.of("lang"), r.unknownKeys);
        // A percent-encoded path stays as it is.
        assertEquals("http://cdn.example/my%20app/index.js?lang=en", parse(Uri.parse("http://cdn.example/my%20app/index.js?lang=en"), null).params.getUrl());
        // The same parser takes file URLs.
        assertTrue(JSViewApp.getInstance().getMiniAppParamsParser().sniff(Uri.parse("file:///sdcard/app/index.js"), null));
        // Custom data joins the URL's own queries.
        MiniAppParams params = new MiniAppParams();
        params.setUrl("http://cdn.example/app/index.js?lang=en");
        assertEquals(2, Common.getLoadUrlAndParamsInner(params, Map.<String, Object>of("tab", "2"), null).size());
    }

    @Test
    public void paramsRulesOfValues() {
        MiniAppParams params = new MiniAppParams();
        List<Map.Entry<String, Object>> pairs = new ArrayList<>();
        pairs.add(Map.entry("COREVERSIONRANGE", "1021239_branchx"));
        pairs.add(Map.entry("startupDuration", "three"));
        pairs.add(Map.entry("URL", " http://cdn.example/a.js "));
        pairs.add(Map.entry("engine", "http://cdn.example/e.js"));

        assertTrue(MiniAppParams.parsePairs(params, pairs).isEmpty());
        // A branch range keeps its x; a value that does not parse leaves the default.
        assertEquals("1021239_branchx", params.getCoreVersionRange());
        assertEquals(0, params.getStartupDuration());
        assertEquals("http://cdn.example/a.js", params.getBaseUrl());
        assertEquals("http://cdn.example/e.js", params.getEngineUrl());
        assertTrue(params.isEnableCache());
    }

    @Test
    public void intentUrlExtraIsParsedAndTheIntentsParamsLaidOver() throws Exception {
        Intent intent = new Intent().putExtra("URL", "https://cdn.example/app/index.js?x=1")
                .putExtra("MINIAPPNAME", "demo").putExtra("COREVERSIONRANGE", "811186");
        Result r = parse(Uri.parse("intent://"), intent);

        assertEquals(1, r.code);
        assertEquals("https://cdn.example/app/index.js?x=1", r.params.getUrl());
        assertEquals("demo", r.params.getAppName());
        assertEquals("811186", r.params.getCoreVersionRange());

        Result nothing = parse(Uri.parse("intent://"), new Intent().putExtra("MINIAPPNAME", "demo"));
        assertEquals(1, nothing.code);
        assertNull(nothing.params);
    }

    @Test
    public void appIdIsResolvedByTheDiscoveryServer() throws Exception {
        AppIdDiscoveryHandler.install();
        AppIdDiscoveryHandler.register("demo.app", HOST + "/miniapp/demo/index.js?COREVERSIONRANGE=811136&lang=en");
        AppIdParser.setAppIdUri(HOST + AppIdDiscoveryHandler.PATH + "?category=lightapp&subtype=latestInfo");

        Result r = parse(Uri.parse("jsvappid://demo.app?MINIAPPNAME=demo#top"), null);
        assertEquals(1, r.code);
        assertEquals(HOST + "/miniapp/demo/index.js?lang=en#top", r.params.getUrl());
        assertEquals("811136", r.params.getCoreVersionRange());
        assertEquals("demo", r.params.getAppName());
        assertEquals("jsvappid://demo.app?MINIAPPNAME=demo#top", r.params.getBaseUrl());

        assertEquals(2, parse(Uri.parse("jsvappid://unknown.app"), null).code);
        // So is an app the server lists without a url.
        LocalServer.handle("/discovery/nourl", exchange -> LocalServer.replyJson(exchange, 200, "{\"status\":200,\"data\":{\"nourl.app\":{}}}"));
        AppIdParser.setAppIdUri(HOST + "/discovery/nourl?category=lightapp&subtype=latestInfo");
        assertEquals(2, parse(Uri.parse("jsvappid://nourl.app"), null).code);
    }

    @Test
    public void configUrlIsFetchedAndItsRelativeUrlsResolved() throws Exception {
        LocalServer.handle("/cfg/", exchange -> LocalServer.replyJson(exchange, 200,
                "{\"url\":\"app/index.js\",\"engineUrl\":\"../engine/e.js\",\"COREVERSIONRANGE\":\"811136\"}"));

        Result r = parse(Uri.parse("jsvconfig://http/127.0.0.1:" + LocalServer.port() + "/cfg/demo.json?lang=en"), null);
        assertEquals(1, r.code);
        assertEquals(HOST + "/cfg/app/index.js?lang=en", r.params.getUrl());
        assertEquals(HOST + "/engine/e.js", r.params.getEngineUrl());
        assertEquals("811136", r.params.getCoreVersionRange());

        assertEquals(2, parse(Uri.parse("jsvconfig://http/127.0.0.1:" + LocalServer.port() + "/none/demo.json"), null).code);
    }

    @Test
    public void unknownSchemeOrNoUriAnswersCode2() throws Exception {
        assertEquals(2, parse(Uri.parse("ftp://cdn.example/app.js"), null).code);
        assertEquals(2, parse(null, null).code);
    }
}
