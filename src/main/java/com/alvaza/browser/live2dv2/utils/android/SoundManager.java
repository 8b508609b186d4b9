/*
 * Keeps one shared SoundPool, playing at most four streams, and a map from path to sample id. Each
 * path is loaded at most once. play plays a sample that is already loaded; a path never loaded is
 * only queued for loading, so its first play is silent.
 */
package com.alvaza.browser.live2dv2.utils.android;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the short voice files of a model through a SoundPool.
 */
public class SoundManager {
    private static SoundPool pool;
    private static final Map<String, Integer> sounds = new HashMap<>();

    public static void init(Context context) {
        if (pool != null) return;
        pool = new SoundPool.Builder().setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()).build();
    }

    public static void load(String path) {
        // The id is stored as soon as load returns, before decoding finishes, so the pool may
        // ignore a play that comes right after.
        if (pool == null || path == null || sounds.containsKey(path)) return;
        sounds.put(path, pool.load(path, 1));
    }

    public static void play(String path) {
        if (pool == null || path == null) return;
        Integer id = sounds.get(path);
        if (id == null) {
            load(path);
            return;
        }
        pool.play(id, 1f, 1f, 1, 0, 1f);
    }
}
