// Stand-in for the Google Mobile Ads SDK 19.x, whose ad service cannot be reached here; ads load at once, locally. See README.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
