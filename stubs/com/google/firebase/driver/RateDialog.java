// Stand-in for the app maker's rate dialog (com.google.firebase.driver.RateDialog): until the user
// has chosen to rate, it asks them to rate the app on the Play Store or to exit.
package com.google.firebase.driver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

public class RateDialog {

    private static final String PREFS_NAME = "rate_dialog";
    private static final String KEY_RATED = "rated";

    private final Activity activity;

    private RateDialog(Activity activity) {
        this.activity = activity;
    }

    public static RateDialog build(Activity activity) {
        return new RateDialog(activity);
    }

    /** Shows the dialog and returns true, or returns false without showing it if already rated. */
    public boolean showRate() {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_RATED, false)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thank you!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_RATED, true).apply();
                        openStore();
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
        return true;
    }

    private void openStore() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Log.w("RateDialog", "No app can open the store page", e);
        }
    }
}
