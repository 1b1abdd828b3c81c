package com.example.MagicBryne.calculatorss;

import android.os.SystemVibrator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemVibrator;

/**
 * Test helper: counts the haptic feedback that views hand to the system vibrator, which
 * Robolectric does not record for the View.performHapticFeedback that MainActivity calls.
 */
@Implements(value = SystemVibrator.class, isInAndroidSdk = false)
public class HapticShadowVibrator extends ShadowSystemVibrator {
    static int vibrations;

    @Implementation
    protected void performHapticFeedback(int constant, boolean always, String reason, boolean fromIme) {
        vibrations++;
    }
}
