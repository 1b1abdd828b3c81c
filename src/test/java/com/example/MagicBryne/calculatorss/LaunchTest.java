/*
 * Checks what MainActivity does around the keypad: at launch it reads the "calculator" preferences
 * for the sound and vibration switches and counts launches in "isComment"; the rating, update and
 * exit dialogs are found through ScreenTestBase.dialog() and closed by tapping their ids. Sounds
 * are read from the shadow of the VoiceOn singleton's SoundPool, and vibrations from
 * HapticShadowVibrator's static count. Each test calls launch itself, often more than once, so
 * preferences saved by one launch are read by the next. The update prompt depends on the
 * androidsdk.extra system property, which AndroidSdk.getExtraData returns.
 */
package com.example.MagicBryne.calculatorss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioPlaybackConfiguration;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * MainActivity's launch, its switches, its three dialogs and its closing.
 */
public class LaunchTest extends ScreenTestBase {

    @After
    public void tearDown() {
        // System properties outlive a test in the same JVM, so a version set here would otherwise
        // bring the update prompt into later tests.
        System.clearProperty("androidsdk.extra");
    }

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("calculator", Context.MODE_PRIVATE);
    }

    private int icon(int id) {
        // Robolectric records the resource id a drawable was made from, which tells which icon is
        // showing.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchSetsTheFontAndSavedIconsAndCountsTheLaunch() {
        // commit writes before launch, so onCreate reads sound off and vibration on.
        preferences().edit().putBoolean("ifvoice", false).putBoolean("shock", true).commit();
        launch();
        assertEquals("fonts/lintelheavy.ttf", shadowOf(((TextView) activity.findViewById(R.id.btn_7)).getTypeface()).getFontDescription().getFamilyName());
        assertEquals(R.drawable.voiceoff, icon(R.id.voice1));
        assertEquals(R.drawable.shock_on, icon(R.id.shock_iv));
        // The first launch stores a count of 1 and shows no prompt.
        assertEquals(1, preferences().getInt("isComment", 0));
        assertNull(dialog());
    }

    @Test
    public void soundPlaysEachKeyAndReadsTheResultOut() {
        launch();
        type("1+2");
        assertTrue(sounds().wasResourcePlayed(R.raw.one));
        assertTrue(sounds().wasResourcePlayed(R.raw.plus));
        assertTrue(sounds().wasResourcePlayed(R.raw.two));
        type("=");
        // idle() runs only the tasks due now, so the key sound has played while the read-out of
        // the result 3 still waits on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sounds().wasResourcePlayed(R.raw.equals));
        assertFalse(sounds().wasResourcePlayed(R.raw.three));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The 3 plays only once looper time is moved on.
        assertTrue(sounds().wasResourcePlayed(R.raw.three));
        type("C5÷0=");
        assertTrue(sounds().wasResourcePlayed(R.raw.error));
    }

    @Test
    public void soundSwitchSilencesKeysAndIsSavedAcrossLaunches() {
        launch();
        // The tap turns sound off; after relaunch the voiceoff icon shows that the setting was
        // saved.
        tap("voice1");
        launch();
        assertEquals(R.drawable.voiceoff, icon(R.id.voice1));
        type("1=");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(sounds().wasResourcePlayed(R.raw.one));
        assertFalse(sounds().wasResourcePlayed(R.raw.equals));
        // A second tap turns sound back on and saves ifvoice as true.
        tap("voice1");
        assertTrue(preferences().getBoolean("ifvoice", false));
    }

    @Test
    public void vibrationSwitchMakesTapsVibrateAndIsSavedAcrossLaunches() {
        launch();
        int vibrations = HapticShadowVibrator.vibrations;
        type("1");
        tap("shock_iv");
        // Vibration starts off, so neither the digit nor the switch tap is counted.
        assertEquals(vibrations, HapticShadowVibrator.vibrations);
        launch();
        assertEquals(R.drawable.shock_on, icon(R.id.shock_iv));
        type("1");
        // Once the switch is on, each digit tap counts one vibration.
        assertEquals(vibrations + 1, HapticShadowVibrator.vibrations);
        tap("shock_iv");
        type("1");
        // One more vibration is counted between switching off and the next digit, and shock is
        // saved as false.
        assertEquals(vibrations + 2, HapticShadowVibrator.vibrations);
        assertFalse(preferences().getBoolean("shock", true));
    }

    @Test
    public void ratingPromptShowsOnTheSecondToFourthLaunch() {
        launch();
        assertNull(dialog());
        // On launches two, three and four the prompt shows, closed each time by "no" or the close
        // button; on the fifth it does not show.
        String[] dismissals = {"comment_no", "btn_close2", "comment_no"};
        for (String dismissal : dismissals) {
            launch();
            assertNotNull(dialog().findViewById(R.id.comment));
            tap(dismissal);
            assertNull(dialog());
        }
        launch();
        assertNull(dialog());
    }

    @Test
    public void ratingPromptYesAsksForARatingAndEndsThePrompts() {
        launch();
        launch();
        tap("comment_yes");
        assertNull(dialog());
        // "Yes" saves isHasComment, and the one AndroidSdk log line shows that rateUs was called;
        // no prompt follows on the next launch.
        assertTrue(preferences().getBoolean("isHasComment", false));
        assertEquals(1, ShadowLog.getLogsForTag("AndroidSdk").size());
        launch();
        assertNull(dialog());
    }

    @Test
    public void updatePromptOpensTheStorePageWithoutCountingTheLaunch() {
        // A version of 2 in the extra data brings up the update dialog, and that launch is not
        // counted.
        System.setProperty("androidsdk.extra", "{\"version\":2}");
        launch();
        assertNotNull(dialog().findViewById(R.id.update));
        assertEquals(0, preferences().getInt("isComment", 0));
        tap("update_yes");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The view intent targets the store page of the app's own package, and the dialog stays
        // open afterwards.
        assertEquals("market://details?id=com.example.MagicBryne.calculatorss", intent.getDataString());
        assertNotNull(dialog());
        tap("update_no");
        assertNull(dialog());
        launch();
        // The prompt shows again on the next launch and btn_close3 closes it.
        tap("btn_close3");
        assertNull(dialog());
    }

    @Test
    public void noUpdatePromptForTheInstalledVersion() {
        // With version 1 no update dialog shows and the launch is counted as usual.
        System.setProperty("androidsdk.extra", "{\"version\":1}");
        launch();
        assertNull(dialog());
        assertEquals(1, preferences().getInt("isComment", 0));
    }

    @Test
    public void backAsksBeforeExiting() {
        launch();
        activity.onBackPressed();
        tap("exit_no");
        assertNull(dialog());
        activity.onBackPressed();
        tap("btn_close");
        assertNull(dialog());
        // Neither exit_no nor btn_close ends the activity; only exit_app does.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertNotNull(dialog().findViewById(R.id.exit1));
        tap("exit_app");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingStopsTheReadOutAndReleasesThePlayer() {
        launch();
        type("1+2=");
        // Closing the activity right after "=" drops the queued read-out, so 3 never plays.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(sounds().wasResourcePlayed(R.raw.three));
        // The SoundPool's state, read through reflection on mState, shows the pool has been
        // released.
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, (int) ReflectionHelpers.getField(VoiceOn.getInstance().soundPool, "mState"));
    }
}
