package com.example.MagicBryne.calculatorss;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Tools {

    /**
     * Opens the store page of the app with the given package name.
     */
    public static void openPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }
}
