package com.example.MagicBryne.calculatorss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Test helper, and the launcher's base: launches MainActivity under Robolectric and taps its views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HapticShadowVibrator.class)
public abstract class ScreenTestBase {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Closes the running activity, if any, and launches MainActivity again.
     */
    MainActivity launch() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowDialog.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Taps a key for each character: digits, + - × ÷ . % = ±, C for AC and &lt; for Delete.
     */
    void type(String keys) {
        String labels = "+-×÷.%=±C<";
        String[] ids = {"btn_add", "btn_minus", "btn_multiply", "btn_divide", "btn_point", "btn_percent", "btn_equal", "btn_plus_or_minus", "btn_AC", "btn_delete"};
        for (char key : keys.toCharArray()) {
            tap(Character.isDigit(key) ? "btn_" + key : ids[labels.indexOf(key)]);
        }
    }

    /**
     * The view with this id name in the showing dialog, or else on the screen; null if neither has it.
     */
    View view(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        Dialog dialog = dialog();
        View view = dialog != null ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    void tap(String name) {
        view(name).performClick();
    }

    Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The lower field, without the spaces that the display puts around symbols.
     */
    String input() {
        return ((TextView) activity.findViewById(R.id.input)).getText().toString().replace(" ", "");
    }

    /**
     * The sounds that the app's VoiceOn has played.
     */
    ShadowSoundPool sounds() {
        return shadowOf(VoiceOn.getInstance().soundPool);
    }

    String output() {
        return ((TextView) activity.findViewById(R.id.output)).getText().toString().replace(" ", "");
    }
}
