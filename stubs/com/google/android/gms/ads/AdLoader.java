// Stand-in for the Google Mobile Ads SDK 19.x, whose ad service cannot be reached here; ads load at once, locally. See README.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    /** Loads the given number of native ads, each reported to the native ad listener. */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        // Calls the listener synchronously with exactly maxNumberOfAds local ads, where the real
        // loader fetches over the network and may return fewer.
        for (int i = 1; i <= maxNumberOfAds; i++) {
            nativeAdListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(adUnitId + " #" + i));
        }
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
