/*
 * Logs every MediaPlayer info event's codes and returns false, reporting each event as not
 * handled.
 */
package com.pelravo.js_view_app;

import android.media.MediaPlayer;
import android.util.Log;

public final class MediaInfoLogListener implements MediaPlayer.OnInfoListener {

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d("MediaView", "what=" + what + ", extra=" + extra);
        return false;
    }
}
