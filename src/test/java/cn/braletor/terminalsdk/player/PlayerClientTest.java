/*
 * Plays one session through PlayerClient against the stub server and checks two outputs. The first
 * is the records the collector writes to the playlog table of the "sdk" database. The second is
 * the play-history report posted to the log server. The calls follow a player's lifecycle: source,
 * prepared, start, buffering, seek, history, then destroy.
 */
package cn.braletor.terminalsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.braletor.terminalsdk.authen.PUAuthenBaseUrl;
import cn.braletor.terminalsdk.base.config.SystemConfig;
import cn.braletor.terminalsdk.bean.InforPlayEventBean;
import cn.braletor.terminalsdk.bean.PlayerClientBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;
import stubserver.TerminalSdkHandlers;

@RunWith(RobolectricTestRunner.class)
public class PlayerClientTest {

    /**
     * Polls every 20 ms for up to 10 s, then asserts once more, so a timeout fails as an
     * assertion.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The last record of the kind the collector wrote to the SDK's log database. */
    private static JSONObject log(String kind) {
        // openOrCreateDatabase creates an empty database if none exists yet. The query then fails
        // on the missing table, and the catch turns that into null so await keeps polling.
        Context context = SystemConfig.getContext();
        try (SQLiteDatabase db = context.openOrCreateDatabase("sdk", Context.MODE_PRIVATE, null);
             Cursor cursor = db.rawQuery("SELECT log FROM playlog WHERE kind = ? ORDER BY id DESC", new String[]{kind})) {
            // ORDER BY id DESC makes the first row the newest record of that kind; no rows gives
            // null.
            return cursor.moveToFirst() ? JSON.parseObject(cursor.getString(0)) : null;
        } catch (RuntimeException noTableYet) {
            return null;
        }
    }

    @Test
    public void playbackIsCollectedAndPlayEventsReachTheLogServer() throws Exception {
        TerminalSdkHandlers.install();
        SystemConfig.getAppParameter();
        // Playback starts only after getAppParameter has turned on the log switch, which it sets
        // asynchronously.
        await(PUAuthenBaseUrl::isPostLog_switch);
        // The 64-byte file gives the /dl/go/ redirect a target to resolve.
        TerminalSdkHandlers.putDownload("movie.ts", new byte[64]);
        PlayerClient client = new PlayerClient();

        client.setVideoDisc(new PlayerClientBean("v1", "s1", "Film", 1, "movie", "cat", "T1", "q1", "U1", 1));
        client.setPlayDataSource(LocalServer.baseUrl() + "/dl/go/movie.ts", 0);
        client.setOnPrepared(60000);
        client.start();
        client.setOnInfo(client.MEDIA_INFO_BUFFERING_START);
        client.setOnInfo(client.MEDIA_INFO_BUFFERING_END);
        client.seekTo(5000, 1000);
        client.reportPlayHistory(new InforPlayEventBean("U1", "T1", "v1", "Film", 0, 1700000000L));
        // The start record is awaited before destroy, so both the start and play records exist
        // when they are read.
        await(() -> log("start") != null);
        client.onPlayerDestroy(6000);

        JSONObject start = log("start");
        assertEquals("v1", start.getString("vid"));
        assertEquals(1, start.getIntValue("cdnpostnum"));
        // cdnpostnum counts one address. The address is stored URL-encoded and ends in the
        // /dl/file/ path, not the /dl/go/ URL passed to setPlayDataSource.
        assertTrue(start.getString("cdnpostaddress").endsWith("%2Fdl%2Ffile%2Fmovie.ts"));
        JSONObject play = log("play");
        assertEquals(2000, play.getLongValue("playTime"));
        assertEquals(1, play.getIntValue("seekNum"));
        assertEquals(1, play.getIntValue("loadingNumB"));
        assertEquals("2", play.getString("status"));

        // The history report arrives asynchronously; its cmdid is 26, and its uuid and vid come
        // from the InforPlayEventBean.
        await(() -> !TerminalSdkHandlers.reports().isEmpty());
        List<JSONObject> reports = TerminalSdkHandlers.reports();
        assertEquals(26, reports.get(0).getIntValue("cmdid"));
        assertEquals("U1", reports.get(0).getString("uuid"));
        assertEquals("v1", reports.get(0).getString("vid"));
    }
}
