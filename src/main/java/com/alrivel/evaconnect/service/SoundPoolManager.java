/*
 * Wraps one SoundPool holding two preloaded sounds: playRinging and stopRinging toggle a looping
 * ring guarded by the playing flag, playDisconnect cuts the ring and plays the end tone once, and
 * release frees the pool and clears the singleton so the next getInstance builds a fresh one.
 */
package com.alrivel.evaconnect.service;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.alrivel.evaconnect.R;

/**
 * Plays the call screen's sounds: the ringing tone in a loop while a call comes in, and a short
 * tone when a call ends. One instance per process until release.
 */
public class SoundPoolManager {

    private static SoundPoolManager instance;

    private final SoundPool soundPool;
    private final int ringingSoundId;
    private final int disconnectSoundId;
    private int ringingStreamId;
    private boolean playing = false;

    private SoundPoolManager(Context context) {
        // Two streams are enough for the ring and the end tone at the same time.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        // load is asynchronous, and play on a sound that has not finished loading gives no sound,
        // which the listener below makes up for.
        ringingSoundId = soundPool.load(context, R.raw.incoming, 1);
        disconnectSoundId = soundPool.load(context, R.raw.disconnect, 1);
        // Ringing asked for before its sound has loaded starts once it has.
        soundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
            if (soundId == ringingSoundId && playing) {
                // A loop count of -1 repeats until stopped; the 0 in playDisconnect plays once.
                ringingStreamId = pool.play(ringingSoundId, 1f, 1f, 1, -1, 1f);
            }
        });
    }

    public static synchronized SoundPoolManager getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from keeping an activity alive.
            instance = new SoundPoolManager(context.getApplicationContext());
        }
        return instance;
    }

    public void playRinging() {
        if (!playing) {
            playing = true;
            ringingStreamId = soundPool.play(ringingSoundId, 1f, 1f, 1, -1, 1f);
        }
    }

    public void stopRinging() {
        if (playing) {
            soundPool.stop(ringingStreamId);
            playing = false;
        }
    }

    public void playDisconnect() {
        stopRinging();
        soundPool.play(disconnectSoundId, 1f, 1f, 1, 0, 1f);
    }

    public void release() {
        stopRinging();
        soundPool.release();
        synchronized (SoundPoolManager.class) {
            instance = null;
        }
    }
}
