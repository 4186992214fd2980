/*
 * The player drives this class through setters and event calls. setPlayerUrl starts a thread that
 * resolves the redirects, and startCatch starts a once-a-second timer task. The seek and loading
 * calls update the running counters, and writeLogToDb or stopCatch store snapshots of them. The
 * state sits in two beans that package-level static accessors expose to the helper tasks on other
 * threads. addPramts builds an event record by cmdid and posts it through HttpRequest, with
 * PostLogListener taking the answer. writeStartLogToDb serialises whatever the setters have filled
 * in so far, so they must run before it.
 */
package cn.braletor.terminalsdk.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.braletor.terminalsdk.authen.PUAuthenBaseUrl;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.bean.InforPlayEventBean;
import cn.braletor.terminalsdk.bean.PlayerLogBase;
import cn.braletor.terminalsdk.bean.PlayerLogBeanD;
import cn.braletor.terminalsdk.bean.PlayerLogBeanE;
import cn.braletor.terminalsdk.bean.PlayerLogBeanF;
import cn.braletor.terminalsdk.bean.PlayerLogBeanG;
import cn.braletor.terminalsdk.bean.PlayerLogBeanH;

import com.alibaba.fastjson.JSON;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

/**
 * Collects one playback for PlayerClient: what is played, from which CDN address, how long it
 * buffered, seeks and plays, the network speed (NetSpeedTask, once a second) and errors. The start
 * record and the running play record are written to the SDK's log database; the user's play
 * events (history, collection, like, play start and end) are posted to the log server, signed with
 * the channel key (k1) when the SDK has one.
 */
public class PlayerLogCatchTools {

    private static final String TAG = "logcatchtool";
    /**
     * Upper bound on the hops finalUrl follows; after this many, the loop stops even if the server
     * keeps redirecting, and postUrl holds the last Location.
     */
    private static final int MAX_REDIRECTS = 5;

    private final Context context;
    /**
     * Guards startCatch and stopCatch, so repeated calls neither start a second timer nor write a
     * second final record; it is package-visible.
     */
    boolean isLogStart = false;
    /**
     * A daemon timer, so it never keeps the process alive; it is recreated on each startCatch,
     * because a cancelled Timer cannot be scheduled again.
     */
    private Timer timer;

    private final StartLogBean startLogBean = new StartLogBean();
    private final PlayLogBean playLogBean = new PlayLogBean();

    /**
     * Starts as the stream address, and finalUrl replaces it with the address that answered; other
     * classes in the package read and write it through getPostUrl and setPostUrl.
     */
    private String postUrl = "";
    private int postNum = 0;
    /**
     * speedCount and totalSpeed are private and change only through the static accessors, so the
     * speed task can keep a running count and sum; nothing in this class resets them.
     */
    private int speedCount = 0;
    private int totalSpeed = 0;

    private String playStatus = "";
    /**
     * Time of the last setPlayerUrl call; setStartBufferTime measures from it.
     */
    private long urlSetTime;
    /**
     * Base position for counting playTime; setPlayerUrl, realAfterSeek and
     * realBeforeSeekOrPreMinTime move it.
     */
    private long lastPosition;
    /**
     * Start times of the open buffering spans; 0 means no span is open, which the end methods
     * check.
     */
    private long loadingStartA;
    private long loadingStartB;

    public PlayerLogCatchTools(Context context) {
        this.context = context;
    }

    public void startCatch() {
        // A second call while collecting returns here, so only one timer task runs.
        if (isLogStart) {
            return;
        }
        isLogStart = true;
        timer = new Timer("PlayerLogCatch", true);
        // The first tick comes one second after the start, then one every second.
        timer.schedule(new NetSpeedTask(this), 1000, 1000);
    }

    /** Writes the last play record and stops collecting. */
    public void stopCatch() {
        if (!isLogStart) {
            return;
        }
        // Written before the flag clears, so the final record holds everything up to the stop; a
        // stop without a start has already returned and writes nothing.
        writeLogToDb();
        isLogStart = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setPlayerVid(String vid) {
        // vid, sid, name and duration go into both records; the other setters feed only the start
        // record.
        startLogBean.vid = vid;
        playLogBean.vid = vid;
    }

    public void setPlayerSid(String sid) {
        startLogBean.sid = sid;
        playLogBean.sid = sid;
    }

    public void setPlayerVideoName(String videoName) {
        startLogBean.videoName = videoName;
        playLogBean.videoName = videoName;
    }

    public void setVideoKind(int videoKind) {
        startLogBean.videoKind = videoKind;
    }

    public void setCategory(String category) {
        startLogBean.category = category;
    }

    public void setVideoType(String videoType) {
        startLogBean.videoType = videoType;
    }

    public void setPlayType(int playType) {
        startLogBean.playType = playType;
    }

    public void setFid(String fid) {
        startLogBean.fid = fid;
    }

    public void setChId(String chId) {
        startLogBean.chId = chId;
    }

    public void setYoukuVideoCode(String videoCode) {
        startLogBean.videoCode = videoCode;
    }

    /** Counts the time played since the last position, up to this one. */
    public void realBeforeSeekOrPreMinTime(long position) {
        if (position > lastPosition) {
            // Only forward moves count: going from lastPosition 10000 to 25000 adds 15000 to
            // playTime, while a smaller position adds nothing but still becomes the new base.
            playLogBean.playTime += position - lastPosition;
        }
        lastPosition = position;
    }

    public void realAfterSeek(long seekPosition) {
        // A seek moves the base without counting, so the jump itself is not taken as played time.
        playLogBean.seekNum++;
        lastPosition = seekPosition;
    }

    public void setPlayerCurrentPosition(long position) {
        playLogBean.position = position;
    }

    public void setPlayStatus(String status) {
        playStatus = status;
        playLogBean.status = status;
    }

    public String getPlayStatus() {
        return playStatus;
    }

    public void setPlayerError(String errorCode, String errorDesc) {
        playLogBean.errorCode = errorCode;
        playLogBean.errorDesc = errorDesc;
    }

    /** A: buffering within the current play record; B: over the whole playback. */
    public void playerLoadingNum_start_A() {
        // Each start counts one span; a second start before the end replaces the start time, so
        // the earlier part of that span is never added.
        playLogBean.loadingNumA++;
        loadingStartA = System.currentTimeMillis();
    }

    public void playerLoadingNum_start_B() {
        playLogBean.loadingNumB++;
        loadingStartB = System.currentTimeMillis();
    }

    public void playerLoadingTime_end_A() {
        // An end with no open span adds nothing, and the reset to 0 makes a second end add nothing
        // either.
        if (loadingStartA > 0) {
            playLogBean.loadingTimeA += System.currentTimeMillis() - loadingStartA;
            loadingStartA = 0;
        }
    }

    public void playerLoadingTime_end_B() {
        if (loadingStartB > 0) {
            playLogBean.loadingTimeB += System.currentTimeMillis() - loadingStartB;
            loadingStartB = 0;
        }
    }

    /** The time from the data source to prepared: the first buffering. */
    public void setStartBufferTime() {
        // setPlayerUrl must run first; before it, urlSetTime is 0 and the result is the whole
        // current time in milliseconds.
        startLogBean.bufferTime = System.currentTimeMillis() - urlSetTime;
    }

    public void setPlayerDuration(long duration) {
        startLogBean.duration = duration;
        playLogBean.duration = duration;
    }

    /** Takes the stream address and resolves its CDN address in the background. */
    public void setPlayerUrl(String url, long position) {
        postUrl = url;
        // The clock for the start buffering time restarts with every new address.
        urlSetTime = System.currentTimeMillis();
        startLogBean.url = url;
        startLogBean.startPosition = position;
        // The start position becomes the base for playTime, so the part before it is not counted.
        lastPosition = position;
        // A new thread per address, because finalUrl makes blocking network calls.
        new Thread(new PostLogRunnable(this), "PlayerLogCatch-url").start();
    }

    public void setPlayerIspeed(int speed) {
        playLogBean.ispeed = speed;
    }

    public void setPlayerAvgspeed(int speed) {
        playLogBean.avgspeed = speed;
    }

    /**
     * Follows the address's redirects (at most 5): postUrl becomes the address that answers and
     * postNum the number of redirects.
     */
    public void finalUrl(String url) {
        postNum = 0;
        String current = url;
        try {
            // Stops on a null or non-http address or after MAX_REDIRECTS hops: a chain a to b to c
            // that ends in 200 leaves postUrl at c and postNum at 2.
            while (current != null && current.startsWith("http") && postNum < MAX_REDIRECTS) {
                HttpURLConnection conn = (HttpURLConnection) new URL(current).openConnection();
                // Redirects are followed by hand so they can be counted; HEAD fetches only
                // headers, and each hop gets 5 s to connect and 5 s to read.
                conn.setInstanceFollowRedirects(false);
                conn.setRequestMethod("HEAD");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                // Any status outside 3xx, or a 3xx without Location, ends the chain at the current
                // address.
                if (code / 100 != 3 || location == null) {
                    break;
                }
                current = new URL(new URL(current), location).toString();
                postNum++;
            }
        } catch (Exception e) {
            // On a network error, postUrl keeps the last address reached and postNum the hops done
            // before it.
            Log.d(TAG, "finalUrl " + e);
        }
        postUrl = current;
    }

    /** A user's play event, posted as the record its cmdid names. */
    public void addPramts(InforPlayEventBean eventBean) {
        PlayerLogBase bean;
        // 26 and 32 share one record type; any other cmdid is logged and dropped without a
        // request.
        switch (eventBean.getCmdid()) {
            case 26:
            case 32:
                bean = new PlayerLogBeanD();
                break;
            case 27:
                bean = new PlayerLogBeanE();
                break;
            case 28:
                bean = new PlayerLogBeanF();
                break;
            case 29:
                bean = new PlayerLogBeanG();
                break;
            case 30:
                bean = new PlayerLogBeanH();
                break;
            default:
                Log.d(TAG, "no record for cmdid " + eventBean.getCmdid());
                return;
        }
        // The bean fills itself from the event before it is serialised and signed.
        bean.addPramts(eventBean);
        // The same bean becomes the fastjson body text and is passed to getPlayerLogSign for the
        // signature; PostLogListener gets this instance for the answer.
        HttpRequest.getInstance().excute("requestHeadEpgByPost", PUAuthenBaseUrl.getPostLogUrl(),
                JSON.toJSONString(bean), "54007", 0, "LogAuth",
                PUAuthenBaseUrl.getPlayerLogSign(bean), new PostLogListener(this));
    }

    /** Writes the play record so far; the per-record buffering (A) starts again. */
    public void writeLogToDb() {
        // Seconds, by integer division of milliseconds: 5,999 ms gives 5.
        playLogBean.ts = System.currentTimeMillis() / 1000;
        writeToDb("play", JSON.toJSONString(playLogBean));
        // Only the A counters reset after each write; the B counters, playTime and seekNum keep
        // growing across the records of one playback.
        playLogBean.loadingNumA = 0;
        playLogBean.loadingTimeA = 0;
    }

    public void writeStartLogToDb() {
        startLogBean.ts = System.currentTimeMillis() / 1000;
        writeToDb("start", JSON.toJSONString(startLogBean));
    }

    /**
     * Synchronized on this instance, so writes from several threads run one at a time.
     */
    private synchronized void writeToDb(String kind, String json) {
        if (context == null) {
            return;
        }
        // Opens the app-private database "sdk" for each write and closes it through
        // try-with-resources; the table is made on first use.
        try (SQLiteDatabase db = context.openOrCreateDatabase("sdk", Context.MODE_PRIVATE, null)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS playlog (id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, ts INTEGER, log TEXT)");
            ContentValues values = new ContentValues();
            values.put("kind", kind);
            // The row's ts is the write time in seconds, set apart from the ts inside the JSON.
            values.put("ts", System.currentTimeMillis() / 1000);
            values.put("log", json);
            db.insert("playlog", null, values);
        } catch (Exception e) {
            // A database error is logged and dropped: the record is lost, but playback goes on.
            Log.d(TAG, "writeToDb " + e);
        }
    }

    /**
     * Static accessors that take the instance give the package's helper tasks access to the
     * private state.
     */
    static String getPostUrl(PlayerLogCatchTools tools) {
        return tools.postUrl;
    }

    static void setPostUrl(PlayerLogCatchTools tools, String url) {
        tools.postUrl = url;
    }

    static int getPostNum(PlayerLogCatchTools tools) {
        return tools.postNum;
    }

    static StartLogBean getStartLogBean(PlayerLogCatchTools tools) {
        return tools.startLogBean;
    }

    static PlayLogBean getPlayLogBean(PlayerLogCatchTools tools) {
        return tools.playLogBean;
    }

    static Context getContext(PlayerLogCatchTools tools) {
        return tools.context;
    }

    static void incrementSpeedCount(PlayerLogCatchTools tools) {
        tools.speedCount++;
    }

    static int getSpeedCount(PlayerLogCatchTools tools) {
        return tools.speedCount;
    }

    static void setTotalSpeed(PlayerLogCatchTools tools, int totalSpeed) {
        tools.totalSpeed = totalSpeed;
    }

    static int getTotalSpeed(PlayerLogCatchTools tools) {
        return tools.totalSpeed;
    }

    /** The start record of a playback: what is played, from where, and how long it took to start. */
    public static class StartLogBean {
        /**
         * fastjson writes these public fields directly and by default leaves out null values, so
         * unset text fields are absent while unset numbers appear as 0.
         */
        public String vid;
        public String sid;
        public String videoName;
        public int videoKind;
        public String category;
        public String videoType;
        public int playType;
        public String fid;
        public String chId;
        public String videoCode;
        public String url;
        public long startPosition;
        public long bufferTime;
        public long duration;
        public int cdnpostnum;
        public String cdnpostaddress;
        public long ts;

        public void setCdnpostnum(int cdnpostnum) {
            this.cdnpostnum = cdnpostnum;
        }

        public void setCdnpostaddress(String cdnpostaddress) {
            this.cdnpostaddress = cdnpostaddress;
        }
    }

    /** The running play record: position, time played, buffering, seeks, speed and errors. */
    public static class PlayLogBean {
        /**
         * One instance lives for the whole playback and is written again on each writeLogToDb, so
         * later rows hold running totals rather than deltas.
         */
        public String vid;
        public String sid;
        public String videoName;
        public String status;
        public long position;
        public long duration;
        public long playTime;
        public int seekNum;
        public int loadingNumA;
        public long loadingTimeA;
        public int loadingNumB;
        public long loadingTimeB;
        public int ispeed;
        public int avgspeed;
        public String errorCode;
        public String errorDesc;
        public int cdnpostnum;
        public String cdnpostaddress;
        public long ts;

        public void setCdnpostnum(int cdnpostnum) {
            this.cdnpostnum = cdnpostnum;
        }

        public void setCdnpostaddress(String cdnpostaddress) {
            this.cdnpostaddress = cdnpostaddress;
        }
    }
}
