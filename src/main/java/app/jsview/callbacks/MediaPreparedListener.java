package app.jsview.callbacks;

import android.media.MediaPlayer;

import com.pelravo.js_view_app.MediaView;
import com.pelravo.js_view_app.view.DefaultStartupRenderer;

/** Starts the prepared media if the startup view is still shown, otherwise releases the player. **/
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final DefaultStartupRenderer renderer;
    public final MediaView mediaView;

    public MediaPreparedListener(DefaultStartupRenderer renderer, MediaView videoView) {
        this.renderer = renderer;
        mediaView = videoView;
    }

    @Override public final void onPrepared(MediaPlayer mp) {
        // A null root view means the startup screen is gone, so the prepared player is released
        // instead of started.
        if (renderer.mRootView != null) mediaView.start();
        else mediaView.releaseMediaPlayer(true);
    }
}
