// Stand-in for a Google Mobile Ads mediation adapter, which is not served; see README.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {

    private static JSONObject consentObject = new JSONObject();

    public static void updateGDPRConsent(JSONObject consent) {
        consentObject = consent;
    }

    public static JSONObject getConsent() {
        return consentObject;
    }
}
