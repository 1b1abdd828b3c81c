package com.example.MagicBryne.calculatorss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command, not a test: surefire's default includes leave it out of the test run.
 * It does the host's part: launches MainActivity under Robolectric, as Android would, and taps
 * the views named in -Dkeys by their id names ("back" presses Back, "restart" closes the activity
 * and launches it again). After each step it prints what the screen and a showing dialog show,
 * the sounds played, whether the tap vibrated, the activities started and whether the activity
 * finished. -Dshot=FILE.png saves a picture of the showing dialog or else the screen.
 *
 * mvn -q test -Dtest=CalculatorLauncher -Dkeys="btn_1 btn_add btn_2 btn_equal"
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorLauncher extends ScreenTestBase {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        launch();
        print("launch");
        String keys = System.getProperty("keys", "").trim();
        for (String key : keys.isEmpty() ? new String[0] : keys.split("\\s+")) {
            int vibrations = HapticShadowVibrator.vibrations;
            sounds().clearPlayed();
            if (key.equals("back")) {
                activity.onBackPressed();
            } else if (key.equals("restart")) {
                launch();
            } else {
                View view = view(key);
                if (view == null) {
                    System.out.println("no view " + key + " is showing");
                    continue;
                }
                view.performClick();
            }
            String sounds = playSounds();
            print(key);
            System.out.println("  sounds: " + sounds);
            System.out.println("  vibrated: " + (HapticShadowVibrator.vibrations > vibrations));
        }
        String shot = System.getProperty("shot", "");
        if (!shot.isEmpty()) {
            Dialog dialog = dialog();
            View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(shot);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("picture saved to " + shot);
        }
    }

    /**
     * Runs the main looper on in steps of 100 ms while tasks wait, naming each sound as it plays.
     */
    private String playSounds() throws IllegalAccessException {
        StringBuilder sounds = new StringBuilder();
        Field[] raws = R.raw.class.getFields();
        int[] counts = new int[raws.length];
        for (int step = 0; step < 600; step++) {
            for (int i = 0; i < raws.length; i++) {
                int played = sounds().getResourcePlaybacks(raws[i].getInt(null)).size();
                for (; counts[i] < played; counts[i]++) {
                    sounds.append(raws[i].getName()).append(' ');
                }
            }
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return sounds.toString().trim();
    }

    private void print(String step) {
        System.out.println("after " + step + ":");
        System.out.println("  screen:" + texts(activity.getWindow().getDecorView(), step.equals("launch")));
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  dialog:" + texts(dialog.getWindow().getDecorView(), true));
        }
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  started: " + started.getAction() + " " + started.getData());
        }
        System.out.println("  finished: " + activity.isFinishing());
    }

    /**
     * The id name and text of each view under root that has an id, and the drawable of each
     * image; the keys' labels only when withKeys is set.
     */
    private String texts(View view, boolean withKeys) {
        StringBuilder texts = new StringBuilder();
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            String name = activity.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView && (withKeys || !name.startsWith("btn_"))) {
                texts.append(' ').append(name).append("=\"").append(((TextView) view).getText()).append('"');
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                int drawable = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
                texts.append(' ').append(name).append('=').append(drawable > 0 ? activity.getResources().getResourceEntryName(drawable) : "?");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i), withKeys));
            }
        }
        return texts.toString();
    }
}
