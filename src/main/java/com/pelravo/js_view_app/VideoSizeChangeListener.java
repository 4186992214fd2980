/*
 * Tracks the video's reported size on its MediaView and rescales the view when it changes.
 */
package com.pelravo.js_view_app;

import android.media.MediaPlayer;
import android.util.Log;

public final class VideoSizeChangeListener implements MediaPlayer.OnVideoSizeChangedListener {

    public final MediaView mediaView;

    public VideoSizeChangeListener(MediaView media){
        mediaView = media;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        Log.d("MediaView", "onVideoSizeChanged, width:" + width + ", height:" + height);
        // Repeated identical sizes are ignored, e.g. 1280x720 reported twice rescales only once.
        if (width != mediaView.mVideoWidth || height != mediaView.mVideoHeight) {
            mediaView.mVideoHeight = height;
            mediaView.mVideoWidth = width;
            mediaView.scaleVideoSize(width, height);
        }

    }
}
