/*
 * Stand-in for the outside ad and market SDK com.android.client.AndroidSdk, which no registry
 * serves. It holds only the members that MainActivity calls and does no SDK work: the extra data
 * comes from the Java system property "androidsdk.extra", and rateUs only logs the request.
 */
package com.android.client;

import android.app.Activity;
import android.util.Log;

public class AndroidSdk {

    public static void onCreate(Activity activity) {
    }

    /**
     * The extra data as a JSON text, or null when the setting is unset.
     */
    public static String getExtraData() {
        return System.getProperty("androidsdk.extra");
    }

    public static void rateUs() {
        Log.i("AndroidSdk", "rateUs: a rating was asked for");
    }
}
