// Stand-in for the Google Mobile Ads SDK 19.x, whose ad service cannot be reached here; ads load at once, locally. See README.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** A banner that shows its unit id on a plain background once loaded. */
public class AdView extends TextView {

    private String adUnitId;
    private AdSize adSize;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        // Shows the unit id at once and notifies no listener, where the real banner loads over the
        // network.
        setText(adUnitId);
    }

    /** The request of the last load. */
    public AdRequest getRequest() {
        return request;
    }

    public void destroy() {
        request = null;
    }
}
