// Stand-in for the Consent SDK of Google Mobile Ads, which is not served; see README.
package com.google.ads.consent;

import android.content.Context;

/** Keeps the status that was set (UNKNOWN at first); the user's location is unknown. */
public class ConsentInformation {

    private static ConsentInformation instance;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Reports the stored status at once; the real SDK first queries its server.
        listener.onConsentInfoUpdated(consentStatus);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
