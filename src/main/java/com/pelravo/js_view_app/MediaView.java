/*
 * A FrameLayout that plays video from a MediaPlayer into a non-opaque child TextureView, and sizes
 * and centres that child by one of three aspect-ratio modes. A caller must call
 * initializeMediaPlayer before any setDataSource, prepare or start call, since the player is
 * created only there. releaseMediaPlayer tears the player down, and so does detaching the view
 * from its window. A SurfaceTexture held in mSurfaceObj is wrapped in a Surface that is shared
 * under mSurfaceObjLocker and handed to each new player. Audio focus is requested on start and
 * given up on release.
 */
package com.pelravo.js_view_app;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import io.sentry.android.core.SentryLogcatAdapter;

public class MediaView extends FrameLayout {

    /**
     * Aspect modes: FULL stretches to the view, ORIGIN uses the source video size, and FORCE fits
     * a fixed width:height ratio inside the view.
     */
    public static final int ASPECT_RATIO_TYPE_FULL = 0;
    public static final int ASPECT_RATIO_TYPE_ORIGIN = 1;
    public static final int ASPECT_RATIO_TYPE_FORCE = 2;

    final String TAG="MediaView";

    protected MediaPlayer mMediaPlayer;
    protected String mSrcUrl;
    protected int mVideoWidth;
    protected int mVideoHeight;
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = null;
    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = null;

    /**
     * Holds an AudioFocusRequest on Android O and later, and otherwise the focus listener, so
     * abandonAudioFocus can pass back the same object it registered.
     */
    protected Object mAudioFocusHandler = null;
    protected Object mPlaybackAttribute = null;

    protected int mAspectRatioType = ASPECT_RATIO_TYPE_ORIGIN;
    protected int mAspectRatioWidth = 1;
    protected int mAspectRatioHeight = 1;

    /**
     * Last known video source size; 0 means unknown, and resizeVideoLayer then fills it with the
     * view size.
     */
    private int mVideoSourceWidth = 0;
    private int mVideoSourceHeight = 0;

    View mRenderView = null;
    Surface mSurface = null;
    /**
     * Read as a SurfaceTexture; guarded together with mSurface by mSurfaceObjLocker.
     */
    Object mSurfaceObj = null;
    Object mSurfaceObjLocker = new Object();
    private Context mContext;
    InnerListener mSurfaceListenerInner = null;

    /**
     * Any mode other than FULL or ORIGIN takes the forced-ratio path, which keeps one view side
     * and shrinks the other. For a 16:9 ratio (0.5625) in a 1000x800 view, 0.8 is not below
     * 0.5625, so the height becomes 562 and the result is 1000x562. In a 1000x400 view, 0.4 <
     * 0.5625, so the width becomes 711 and the result is 711x400.
     */
    private Size applyWithAspectRatio(int w, int h, int video_w, int video_h){
        int targetWidth = w;
        int targetHeight = h;

        if (mAspectRatioType == ASPECT_RATIO_TYPE_FULL){
            return new Size(w, h);
        }

        if (mAspectRatioType == ASPECT_RATIO_TYPE_ORIGIN){
            return new Size(video_w, video_h);
        }

        // Height over width, matching the h / w test below; the width must not be zero.
        float ratio = (float) mAspectRatioHeight / mAspectRatioWidth;

        if (h / (float) w < ratio) {
            //窗口的h / w 小于要求的h / w => 保证h不变，改变w
            targetWidth = (int) (h / ratio);
        } else {
            //窗口的h / w 大于要求的h / w => 保证w不变，改变h
            targetHeight = (int) (w * ratio);
        }

        return new Size(targetWidth, targetHeight);
    }

    //Texture
    private void initWithSurfaceTexture(){
        TextureView tv = new TextureView(mContext);
        tv.setOpaque(false);
        mSurfaceTextureListener = new SurfaceTextureCallback(this);
        tv.setSurfaceTextureListener(mSurfaceTextureListener);
        mRenderView = tv;
        addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Fills the surface with transparent pixels so the last frame does not stay on screen, then
     * releases it. Because mSurface is nulled here, the next initializeMediaPlayer builds a fresh
     * Surface from mSurfaceObj.
     */
    private void clearDisplay(){
        synchronized (mSurfaceObjLocker) {
            if (mSurface == null)
                return;

            Canvas canvas = mSurface.lockCanvas(null);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            mSurface.unlockCanvasAndPost(canvas);
            mSurface.release();
            mSurface = null;
        }

        Log.d(TAG, "clearDisplay().");
    }

    public MediaView(Context context){
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initRenderView();
    }

    public void initRenderView(){
        mSurfaceListenerInner = new InnerSurfaceListener(this);
        mVideoSizeChangedListener = new VideoSizeChangeListener(this);
        initWithSurfaceTexture();
    }

    /**
     * Returns early until the view has been laid out with a non-zero size, which also keeps
     * applyWithAspectRatio from dividing by a zero width.
     */
    private void resizeVideoLayer(){
        Size playerSize = new Size(this.getWidth(), this.getHeight());

        if (playerSize.getHeight() == 0 || playerSize.getWidth() == 0)
            return;

        int w = mVideoSourceWidth;
        int h = mVideoSourceHeight;
        // With no known source size yet, the view size is stored as the source size, so ORIGIN
        // mode fills the view until scaleVideoSize reports real dimensions.
        if (mVideoSourceWidth == 0 || mVideoSourceHeight == 0){
            w = playerSize.getWidth();
            h = playerSize.getHeight();
            mVideoSourceWidth = w;
            mVideoSourceHeight = h;
        }

        Log.d(TAG, "view w="+playerSize.getWidth()+" h="+playerSize.getHeight()+" video w="+w+" h="+h);

        Size target = applyWithAspectRatio(playerSize.getWidth(), playerSize.getHeight(), w, h);
        // Gravity.CENTER centres a target smaller than the view, giving letterbox or pillarbox
        // bars.
        mRenderView.setLayoutParams(new FrameLayout.LayoutParams(target.getWidth(), target.getHeight(), Gravity.CENTER));
    }

    /**
     * A zero width or height is ignored, so the last known source size stays in use.
     */
    final void scaleVideoSize(int w, int h){
        if (w==0 || h==0)
            return;
        mVideoSourceWidth = w;
        mVideoSourceHeight = h;
        resizeVideoLayer();
    }

    /**
     * Does nothing if a player already exists. The AudioAttributes built here are the ones
     * requestAudioFocus uses on Android O and later.
     */
    public void initializeMediaPlayer(){
        Log.d(TAG, "initializeMediaPlayer media="+mMediaPlayer);
        if (mMediaPlayer != null){
            return;
        }

        mRenderView.setVisibility(View.VISIBLE);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
        mMediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
        mMediaPlayer.setOnInfoListener(new MediaInfoLogListener());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPlaybackAttribute = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build();
        }

        
        // The surface is attached only if a SurfaceTexture is already known; an mSurface kept from
        // an earlier release without clearing is reused.
        synchronized (mSurfaceObjLocker) {
            if (mSurfaceObj != null) {
                if (mSurface == null) {
                    mSurface = new Surface((SurfaceTexture) mSurfaceObj);
                }
                mMediaPlayer.setSurface(mSurface);
            }
        }
    }

    public void releaseMediaPlayer(boolean is_clear_display){
        Log.d(TAG, "releaseMediaPlayer media="+mMediaPlayer + " doClear="+is_clear_display);
        if (mMediaPlayer != null) {
            // Detaches the surface before release, so the Surface object stays usable for the next
            // player unless clearDisplay releases it.
            mMediaPlayer.setSurface(null);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;

            abandonAudioFocus();

            // The render view is hidden here and shown again by initializeMediaPlayer.
            mRenderView.setVisibility(View.GONE);

            if (is_clear_display){
                clearDisplay();
            }
        }
    }

    /**
     * These getters return 0 or false when no player exists, instead of failing.
     */
    public boolean isPlaying(){
        if (mMediaPlayer!=null)
            return mMediaPlayer.isPlaying();
        return false;
    }

    public int getVideoWidth(){
        if (mMediaPlayer!=null)
            return mMediaPlayer.getVideoWidth();
        return 0;
    }

    public int getVideoHeight(){
        if (mMediaPlayer!=null)
            return mMediaPlayer.getVideoHeight();
        return 0;
    }

    public int getDuration(){
        if (mMediaPlayer!=null)
            return mMediaPlayer.getDuration();
        return 0;
    }

    public int getCurrentPosition(){
        if (mMediaPlayer!=null)
            return mMediaPlayer.getCurrentPosition();
        return 0;
    }

    public boolean isLooping(){
        if (mMediaPlayer!=null)
            return mMediaPlayer.isLooping();
        return false;
    }

    /**
     * Focus is requested before playback begins, and requestAudioFocus ignores a repeat request
     * while focus is held.
     */
    public void start(){
        Log.d(TAG, "start video");
        requestAudioFocus();
        mMediaPlayer.start();
    }

    public void stop(){
        Log.d(TAG, "stop video");
        mMediaPlayer.stop();
    }

    public void pause(){
        Log.d(TAG, "pause video");
        if (mMediaPlayer!=null)
            mMediaPlayer.pause();
    }

    public void setLooping(boolean loop){
        mMediaPlayer.setLooping(loop);
    }

    public void setVolume(float leftVol, float rightVol){
        if (mMediaPlayer!=null)
            mMediaPlayer.setVolume(leftVol, rightVol);
    }

    public void setDataSource(@NonNull String src) throws IOException {
        if (mMediaPlayer!=null)
            mMediaPlayer.setDataSource(src);
        else
            SentryLogcatAdapter.e(TAG, "no player");
    }

    /**
     * Assets and raw resources are passed on as a descriptor with an offset and length, since
     * their data can be one region of a larger file.
     */
    public void setAssetData(@NonNull String asset_path) throws IOException {
        setDataSource(getContext().getAssets().openFd(asset_path));
    }

    public void setRawData(@RawRes int res) throws IOException {
        setDataSource(getResources().openRawResourceFd(res));
    }

    private void setDataSource(@NonNull AssetFileDescriptor afd)
            throws IOException {
        setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
        // The descriptor is closed once the player has been given its source.
        afd.close();
    }

    public void setDataSource(@NonNull Context context, @NonNull Uri uri,
                              @Nullable Map<String, String> headers) throws IOException {
        // Without a player, every setDataSource overload only logs an error and returns, leaving
        // no source set.
        if (mMediaPlayer!=null)
            mMediaPlayer.setDataSource(context, uri, headers);
        else
            SentryLogcatAdapter.e(TAG, "no player");
    }

    public void setDataSource(@NonNull Context context, @NonNull Uri uri) throws IOException {
        if (mMediaPlayer!=null)
            mMediaPlayer.setDataSource(context, uri);
        else
            SentryLogcatAdapter.e(TAG, "no player");
    }

    public void setDataSource(@NonNull FileDescriptor fd, long offset, long length)
            throws IOException {
        if (mMediaPlayer!=null)
            mMediaPlayer.setDataSource(fd, offset, length);
        else
            SentryLogcatAdapter.e(TAG, "no player");
    }

    public void setDataSource(@NonNull FileDescriptor fd) throws IOException {
        if (mMediaPlayer!=null)
            mMediaPlayer.setDataSource(fd);
        else
            SentryLogcatAdapter.e(TAG, "no player");
    }

    /**
     * An IOException is printed and rethrown, so the caller does not start an unprepared player.
     */
    public void prepare() throws IOException {
        try {
            if (mMediaPlayer != null)
                mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void prepareAsync() {
        prepareAsync(null);
    }

    /**
     * The given listener replaces any earlier one, and null clears it; with no player nothing
     * happens.
     */
    public void prepareAsync(@Nullable MediaPlayer.OnPreparedListener listener) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(listener);
            mMediaPlayer.prepareAsync();
        }
    }

    /**
     * Uses a 1:1 ratio, which only matters in FORCE mode.
     */
    public void updateVideoAspectRatio(int aspectRatioType){
        int w = 1;
        int h = 1;
        updateVideoAspectRatio(aspectRatioType, w, h);
    }

    public void updateVideoAspectRatio(int aspectRatioType, int aspectRatioWidth, int aspectRatioHeight){
        mAspectRatioType = aspectRatioType;
        mAspectRatioWidth = aspectRatioWidth;
        mAspectRatioHeight = aspectRatioHeight;

        // The new mode is applied at once only while playing; otherwise it takes effect on the
        // next size change or video size report.
        if (mMediaPlayer!=null && mMediaPlayer.isPlaying()){
            resizeVideoLayer();
        }
    }

    /**
     * Each layout size change recomputes the video child's size for the new view size.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        Log.d(TAG, "SizeChanged w="+w+" h="+h);
        resizeVideoLayer();
    }

    public void requestAudioFocus(){
        if (mAudioFocusHandler != null){
            return;
        }
        Log.d(TAG, "requestAudioFocus");
        AudioManager am = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        AudioFocusListener lis = new AudioFocusListener();

        // On Android O and later the request uses the AudioAttributes from initializeMediaPlayer
        // and asks for delayed gain and pausing when ducked, with focus callbacks on the main
        // looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            AudioAttributes attr = (AudioAttributes)mPlaybackAttribute;
            AudioFocusRequest resq = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attr)
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(lis, new Handler(Looper.getMainLooper()))
                    .build();
            am.requestAudioFocus(resq);
            mAudioFocusHandler = resq;
        }else{
            am.requestAudioFocus(lis, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mAudioFocusHandler = lis;
        }
    }

    /**
     * Uses the same SDK check as requestAudioFocus, so the cast matches the stored object's type.
     */
    public void abandonAudioFocus(){
        if (mAudioFocusHandler == null){
            return;
        }
        Log.d(TAG, "abandonAudioFocus");
        AudioManager am = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            am.abandonAudioFocusRequest((AudioFocusRequest)mAudioFocusHandler);
        }else{
            am.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener)mAudioFocusHandler);
        }
        mAudioFocusHandler = null;
        // The attributes are dropped with focus and rebuilt by the next initializeMediaPlayer.
        mPlaybackAttribute = null;
    }

    @Override
    public void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        if(mMediaPlayer == null) {
            return;
        }
        // Stops the player if it is playing, then releases it but leaves the last frame on the
        // surface.
        if(isPlaying()){
            stop();
        }
        releaseMediaPlayer(false);
    }

    public void seekTo(int msec) {
        if (mMediaPlayer!=null)
            mMediaPlayer.seekTo(msec);
    }

}
