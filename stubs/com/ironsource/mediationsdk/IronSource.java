// Stand-in for the IronSource SDK, which is not served; see README.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {

    private static boolean consent;
    private static Activity resumedActivity;

    public static void setConsent(boolean hasConsent) {
        consent = hasConsent;
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }
}
