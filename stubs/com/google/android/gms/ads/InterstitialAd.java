// Stand-in for the Google Mobile Ads SDK 19.x, whose ad service cannot be reached here; ads load at once, locally. See README.
package com.google.android.gms.ads;

import android.content.Context;

/** Loads at once; once shown it is used up, and its close is reported at once. */
public final class InterstitialAd {

    /** How many interstitials were shown in this process. */
    public static int shownCount;

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Succeeds synchronously whenever a unit id is set and never calls onAdFailedToLoad; the
        // real ad loads remotely.
        loaded = adUnitId != null;
        if (loaded && adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shownCount++;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    }
}
