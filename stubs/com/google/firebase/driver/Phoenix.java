// Stand-in for the app maker's start-up hook (com.google.firebase.driver.Phoenix): does nothing but
// log, since the original service is not part of this build.
package com.google.firebase.driver;

import android.app.Activity;
import android.util.Log;

public final class Phoenix {

    private Phoenix() {
    }

    public static void Init(Activity activity) {
        Log.i("Phoenix", "Init " + (activity != null ? activity.getClass().getName() : "null"));
    }
}
