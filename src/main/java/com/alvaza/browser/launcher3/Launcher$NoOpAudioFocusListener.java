package com.alvaza.browser.launcher3;

import android.media.AudioManager;

/**
 * Ignores every audio focus change, so gaining or losing focus triggers nothing.
 */
public final class Launcher$NoOpAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int focusChange) {

    }
}
