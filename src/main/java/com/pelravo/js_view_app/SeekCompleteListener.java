/*
 * Logs each completed seek under the MediaView tag; it keeps the MediaView passed in at
 * construction.
 */
package com.pelravo.js_view_app;

import android.media.MediaPlayer;
import android.util.Log;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    public final MediaView mediaView;
    public SeekCompleteListener(MediaView media){
        mediaView = media;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        Log.d("MediaView", "onSeekComplete");
    }
}
