/*
 * A process-wide singleton that turns player lifecycle callbacks into calls on a single
 * PlayerLogCatchTools collector held in logTools. setPlayDataSource swaps collectors: the old one
 * gets the current position and is stopped, a new one is started, and any disc metadata staged by
 * setVideoDisc is applied once. Completion, error and destroy flush and drop the collector, so
 * status and seek calls do nothing until the next data source. The report methods stamp event
 * beans with a command id and a channel id and add them to the collector. setTimeTick hands
 * periodic flushes to TimeTickTask, which reads logTools and bufpause directly.
 */
package cn.braletor.terminalsdk.player;

import android.content.Context;
import android.text.TextUtils;

import cn.braletor.terminalsdk.authen.BaseUrlAuthen;
import cn.braletor.terminalsdk.base.config.SystemConfig;
import cn.braletor.terminalsdk.base.lib.ThreadExecutor;
import cn.braletor.terminalsdk.base.utils.Lg;
import cn.braletor.terminalsdk.bean.InforPlayEventBean;
import cn.braletor.terminalsdk.bean.PlayEventBean;
import cn.braletor.terminalsdk.bean.PlayerClientBean;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * 播放器客户端，播放相关数据接收及收集端。
 */
public class PlayerClient {

    private static final String TAG = "PlayerClient";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PlayerClient mClient;

    /**
     * Package-visible so TimeTickTask can read it; replaced on each setPlayDataSource and set to
     * null by completion, error and destroy.
     */
    PlayerLogCatchTools logTools;

    /**
     * Holds the status from before buffering started, so setOnInfo can restore it when buffering
     * ends.
     */
    private String lastStatus;

    /**
     * Compared in setOnInfo; 701 and 702 match the Android MediaPlayer buffering start and end
     * info codes.
     */
    public final int MEDIA_INFO_BUFFERING_START = 701;
    public final int MEDIA_INFO_BUFFERING_END = 702;
    private int videoKind;
    private String category;
    private int playType;
    private PlayerClientBean playerClientBean;
    /**
     * The disc fields fall back to the literal text "null" when the bean returns null, not a null
     * reference.
     */
    private String vid = "null";
    private String sid = "null";
    private String vname = "null";
    private String videotype = "null";

    /**
     * Set by setVideoDisc and cleared by getVideoDisc, so staged metadata reaches only one
     * collector.
     */
    private boolean hasNewDisc = false;
    /**
     * Read by TimeTickTask to decide whether to wrap each flush in the loading end and start
     * calls.
     */
    boolean bufpause = false;

    public PlayerClient() {
    }

    public static PlayerClient getInstance() {
        if (mClient == null) {
            synchronized (PlayerClient.class) {
                if (mClient == null) {
                    mClient = new PlayerClient();
                }
            }
        }
        return mClient;
    }

    /**
     * 将新的视盘信息写入日志收集工具。
     */
    private void getVideoDisc() {
        // Runs only when a collector exists and metadata is staged; fid, chId and the youku code
        // are always reset to empty.
        if (logTools != null && hasNewDisc) {
            hasNewDisc = false;
            logTools.setPlayerVid(vid);
            logTools.setPlayerSid(sid);
            logTools.setPlayerVideoName(vname);
            logTools.setVideoKind(videoKind);
            logTools.setCategory(category);
            logTools.setVideoType(videotype);
            logTools.setPlayType(playType);
            logTools.setFid("");
            logTools.setChId("");
            logTools.setYoukuVideoCode("");

        }
    }

    /**
     * 重新开始写收集日志，当重新设置播放数据源的时候需要调用
     *
     * @param currentPosition 当前播放位置
     */
    private void reLogCatch(long currentPosition) {
        Context context = SystemConfig.getContext();
        if (this.logTools != null) {
            // The old collector gets the current position before it stops, so its record ends
            // where playback was; without a context, logTools stays null and later calls do
            // nothing.
            this.logTools.realBeforeSeekOrPreMinTime(currentPosition);
            this.logTools.setPlayerCurrentPosition(currentPosition);
            this.logTools.stopCatch();
            this.logTools = null;
            if (context != null) {
                this.logTools = new PlayerLogCatchTools(context);
                this.logTools.startCatch();
            }
        } else {
            if (context != null) {
                this.logTools = new PlayerLogCatchTools(context);
                this.logTools.startCatch();
            }
        }

    }

    private void reportEventDisc(InforPlayEventBean eventBean) {
        if (eventBean == null) {
            return;
        }
        // Every reported event gets the channel id from BaseUrlAuthen.
        eventBean.setChnid(BaseUrlAuthen.getChnid());
        if (logTools == null) {
            // A collector made here is not started with startCatch, unlike the one made in
            // reLogCatch.
            Context context = SystemConfig.getContext();
            logTools = new PlayerLogCatchTools(context);
        }
        logTools.addPramts(eventBean);
    }

    public void onPlayerDestroy(long currentPosition) {
        if (this.logTools != null) {
            // Uses the same flush-and-stop order as setOnCompletion.
            this.logTools.realBeforeSeekOrPreMinTime(currentPosition);
            this.logTools.setPlayerCurrentPosition(currentPosition);
            this.logTools.stopCatch();
            this.logTools = null;
        }
    }

    public void pause() {
        if (logTools != null) {
            logTools.setPlayStatus("3");
        }
    }

    public void reportPlayCollection(InforPlayEventBean inforPlayEventBean) {
        if (inforPlayEventBean == null) {
            return;
        }
        // Each report method tags its bean with its own command id (26, 27, 28 or 32) before it is
        // added.
        inforPlayEventBean.setCmdid(27);
        reportEventDisc(inforPlayEventBean);
    }


    public void reportPlayEvent(PlayEventBean eventBean) {
        if (eventBean == null) {
            return;
        }
        // The plain event is wrapped, and no command id is set here.
        InforPlayEventBean inforPlayEventBean = new InforPlayEventBean(eventBean);
        reportEventDisc(inforPlayEventBean);
    }

    public void reportPlayHistory(InforPlayEventBean inforPlayEventBean) {
        if (inforPlayEventBean == null) {
            return;
        }
        inforPlayEventBean.setCmdid(26);
        reportEventDisc(inforPlayEventBean);
    }

    public void reportPlayHistoryRemove(InforPlayEventBean inforPlayEventBean) {
        if (inforPlayEventBean == null) {
            return;
        }
        inforPlayEventBean.setCmdid(32);
        reportEventDisc(inforPlayEventBean);
    }

    public void reportPlayLike(InforPlayEventBean inforPlayEventBean) {
        if (inforPlayEventBean == null) {
            return;
        }
        inforPlayEventBean.setCmdid(28);
        reportEventDisc(inforPlayEventBean);
    }

    public void seekTo(long seekPosition, long currentPosition) {
        if (logTools != null) {
            // The position before the seek is recorded first, then the status, then the seek
            // target.
            logTools.realBeforeSeekOrPreMinTime(currentPosition);
            logTools.setPlayStatus("2");
            logTools.realAfterSeek(seekPosition);
        }
    }

    public void setErrorLogCatch(String errorCode, String errorDesc, long currentPosition) {
        if (this.logTools != null) {
            // The error is recorded before the flush, so it goes into the final record.
            logTools.setPlayerError(errorCode, errorDesc);
            this.logTools.realBeforeSeekOrPreMinTime(currentPosition);
            this.logTools.setPlayerCurrentPosition(currentPosition);
            this.logTools.stopCatch();
            this.logTools = null;
        }
    }

    public void setOnCompletion(long currentPosition) {
        if (this.logTools != null) {
            this.logTools.realBeforeSeekOrPreMinTime(currentPosition);
            this.logTools.setPlayerCurrentPosition(currentPosition);
            this.logTools.stopCatch();
            this.logTools = null;
        }
    }

    public void setOnInfo(int i) {

        if (i == MEDIA_INFO_BUFFERING_START) {
            Lg.d(TAG, "BUFFERING_START");
            System.currentTimeMillis();
            if (logTools != null) {
                logTools.playerLoadingNum_start_B();
                logTools.playerLoadingNum_start_A();
                // The current status is saved before the buffering status "4" replaces it.
                lastStatus = logTools.getPlayStatus();
                logTools.setPlayStatus("4");
            }
        } else if (i == MEDIA_INFO_BUFFERING_END) {            //MEDIA_INFO_BUFFERING_END
            Lg.d(TAG, "BUFFERING_end");
            if (logTools != null) {
                logTools.playerLoadingTime_end_B();
                logTools.playerLoadingTime_end_A();
                // If nothing was saved, the status falls back to "2", the same value start() sets.
                if (TextUtils.isEmpty(lastStatus)) {
                    logTools.setPlayStatus("2");
                } else {
                    logTools.setPlayStatus(lastStatus);
                }
            }
        }

    }

    /**
     * 准备完成，记录缓冲开始时间并设置视频时长
     *
     * @param duration 视频时长
     */
    public void setOnPrepared(long duration) {

        if (logTools != null) {
            logTools.setStartBufferTime();
            logTools.setPlayerDuration(duration);
        }
    }

    /**
     * 设置视频流地址，开始进行播放日志收集。
     *
     * @param dataSource 视频流地址
     */
    public void setPlayDataSource(String dataSource, long currentPosition) {
        // A null or empty source is logged and ignored, and the current collector stays in place.
        if (TextUtils.isEmpty(dataSource)) {
            SentryLogcatAdapter.e("54007", "setPlayDataSource----null");
            return;
        }
        // reLogCatch must run first so getVideoDisc writes the staged metadata to the new
        // collector; in the reverse order it would go to the collector about to be stopped.
        reLogCatch(currentPosition);
        getVideoDisc();
        if (this.logTools != null) {
            this.logTools.setPlayerUrl(dataSource, currentPosition);
        }
    }

    public void setTimeTick(long currentPosition) {
        // The task runs later on ThreadExecutor, so it may see a collector that has since been
        // replaced or set to null.
        ThreadExecutor.getInstance().excute(new TimeTickTask(this, currentPosition));
    }

    /**
     * 设置视频盘信息，新的视盘信息会在下一次调用 {@link #setPlayDataSource} 时
     * 写入日志收集工具。
     *
     * @param clientBean 视盘信息
     */
    public PlayerClient setVideoDisc(PlayerClientBean clientBean) {
        this.playerClientBean = clientBean;
        hasNewDisc = true;
        // clientBean must not be null. category is copied even when null, and playType is not
        // changed here.
        vid = clientBean.getVid() != null ? clientBean.getVid() : "null";
        sid = clientBean.getSid() != null ? clientBean.getSid() : "null";
        vname = clientBean.getVname() != null ? clientBean.getVname() : "null";
        videoKind = clientBean.getVideoKind();
        category = clientBean.getCategory();
        videotype = clientBean.getVideoType() != null ? clientBean.getVideoType() : "null";
        return this;
    }

    public void start() {
        // Does nothing before the first successful setPlayDataSource or after playback has ended.
        if (this.logTools != null) {
            this.logTools.setPlayStatus("2");
        }
    }

}
