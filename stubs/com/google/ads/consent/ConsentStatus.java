// Stand-in for the Consent SDK of Google Mobile Ads, which is not served; see README.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
