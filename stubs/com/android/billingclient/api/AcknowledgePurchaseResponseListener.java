// Stand-in for the Play Billing Library 3.x API, which is not served; see README.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
