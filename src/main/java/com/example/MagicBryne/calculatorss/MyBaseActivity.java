package com.example.MagicBryne.calculatorss;

import android.app.Activity;

/**
 * Base of the app's activities. MainActivity calls only members that Activity has.
 */
public class MyBaseActivity extends Activity {
}
