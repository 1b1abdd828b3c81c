package com.example.MagicBryne.calculatorss;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Plays the key sounds and reads a result out. Each key text that MainActivity plays has one raw
 * sound, loaded into a SoundPool by initSounds.
 */
public class VoiceOn {
    /**
     * Gap in milliseconds between two sounds of playSeqSounds.
     */
    private static final int GAP = 500;
    private static VoiceOn voiceOn;

    SoundPool soundPool;
    private HashMap<String, Integer> soundMap = new HashMap<String, Integer>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public static VoiceOn getInstance() {
        if (voiceOn == null) {
            voiceOn = new VoiceOn();
        }
        return voiceOn;
    }

    public void initSounds(Context context) {
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        String[] keys = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "+", "-", "×", "÷", ".", "=", "CLR", "DELETE", "Error"};
        int[] sounds = {R.raw.zero, R.raw.one, R.raw.two, R.raw.three, R.raw.four, R.raw.five, R.raw.six, R.raw.seven, R.raw.eight, R.raw.nine,
                R.raw.plus, R.raw.minus, R.raw.times, R.raw.divide, R.raw.point, R.raw.equals, R.raw.clear, R.raw.delete, R.raw.error};
        for (int i = 0; i < keys.length; i++) {
            soundMap.put(keys[i], soundPool.load(context, sounds[i], 1));
        }
    }

    public void playSound(String key) {
        soundPool.play(soundMap.get(key), 1, 1, 1, 0, 1);
    }

    /**
     * Plays the keys one after another, GAP milliseconds apart, the first at once.
     */
    public void playSeqSounds(String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i];
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playSound(key);
                }
            }, GAP * i);
        }
    }

    /**
     * Drops the sounds still queued and pauses the ones playing.
     */
    public void stopSound() {
        handler.removeCallbacksAndMessages(null);
        soundPool.autoPause();
    }

    public void cleanup() {
        soundPool.release();
    }
}
