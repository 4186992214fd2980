/*
 * Audio focus listener whose callback ignores every focus change it receives.
 */
package com.pelravo.js_view_app;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public final void onAudioFocusChange(int focusChange) {
    }
}
