// Stand-in for the Google Mobile Ads SDK 19.x, whose ad service cannot be reached here; ads load at once, locally. See README.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
