// Stand-in for a Google Mobile Ads mediation adapter, which is not served; see README.
package com.google.ads.mediation.admob;

/** The key under which AdMob's own extras (such as "npa") are passed in an AdRequest. */
public final class AdMobAdapter {
}
