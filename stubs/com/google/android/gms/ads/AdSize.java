// Stand-in for the Google Mobile Ads SDK 19.x, whose ad service cannot be reached here; ads load at once, locally. See README.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** An anchored banner 15% as high as the given width, between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(Math.max(50, Math.min(90, width * 15 / 100)));
    }

    public int getHeight() {
        return height;
    }
}
