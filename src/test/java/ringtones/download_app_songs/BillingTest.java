/*
 * Drives GalleryActivity's premium path against the stub BillingClient, which answers setup, SKU
 * queries and purchase flows by posting to the main looper. So each step needs idle() before its
 * answer lands: purchase buttons do nothing until the SKU details reply has run, and owned
 * purchases are restored only once the setup reply runs. The tests cover the offer dialog raised
 * by OnPremiumClickEvent, restoring or rejecting owned purchases, onPurchasesUpdated, and turning
 * ads back on when a stored premium flag has no owned purchase behind it.
 */
package ringtones.download_app_songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ringtones.download_app_songs.events.OnPremiumClickEvent;
import ringtones.download_app_songs.utils.AppEvents;
import ringtones.download_app_songs.utils.PersistantStorage;

public class BillingTest extends AppTest {

    /**
     * The tests register SUB as a subscription (SkuType.SUBS) and FULL as an in-app product, and
     * the flow each purchase button launches must carry the matching id.
     */
    private static final String SUB = "ringtones.download_app_songs1";
    private static final String FULL = "ringtones.download_app_songs2";

    @Test
    public void premiumOfferDialog() {
        GalleryActivity activity = startWithAds();
        AppEvents.send(new OnPremiumClickEvent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Opening the offer hides the ad banner, and closing it must bring the banner back.
        assertEquals(View.GONE, banner(activity).getVisibility());

        ((CheckBox) dialog.findViewById(R.id.purchase_never_show_checkbox)).setChecked(true);
        // Ticking the box writes the flag to the activity's private preferences at once, before
        // the dialog closes.
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("donateDialogDoNotShowAgain", false));
        dialog.findViewById(R.id.reward_video_button).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("reward_video_dialog"));

        dialog.findViewById(R.id.close_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
    }

    @Test
    public void purchaseButtonsStartTheFlowOnceSkuDetailsAreKnown() {
        create();
        AppEvents.send(new OnPremiumClickEvent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.purchase_button_sub).performClick();
        // The SKU details reply is still queued on the main looper, so this click finds no details
        // and starts no flow.
        assertNull(BillingClient.lastFlowSku);

        idle();
        dialog.findViewById(R.id.purchase_button_sub).performClick();
        assertEquals(SUB, BillingClient.lastFlowSku);
        dialog.findViewById(R.id.purchase_button_full).performClick();
        assertEquals(FULL, BillingClient.lastFlowSku);
        // The stub answers every flow with USER_CANCELED, so running that answer must leave ads
        // on.
        idle();
        assertFalse(MyApplication.getInstance().adDisabled);
    }

    @Test
    public void ownedPurchaseIsRestoredAtSetupButNotAPendingOrOtherOne() {
        // A pending subscription and a purchase of an unknown sku must both be ignored. Each
        // purchase has its own token because the stub acknowledges by token match.
        BillingClient.addOwnedPurchase(BillingClient.SkuType.SUBS, new Purchase(SUB, Purchase.PurchaseState.PENDING, "a", false));
        BillingClient.addOwnedPurchase(BillingClient.SkuType.INAPP, new Purchase("other", Purchase.PurchaseState.PURCHASED, "b", false));
        start();
        assertFalse(MyApplication.getInstance().adDisabled);

        Purchase full = new Purchase(FULL, Purchase.PurchaseState.PURCHASED, "c", false);
        BillingClient.addOwnedPurchase(BillingClient.SkuType.INAPP, full);
        // Starting again repeats billing setup, which now finds the unacknowledged FULL purchase
        // and acknowledges it through its token "c".
        GalleryActivity activity = start();
        assertTrue(full.isAcknowledged());
        assertTrue(MyApplication.getInstance().adDisabled);
        assertTrue(PersistantStorage.getProperty("adDisabled"));
        TextView donate = activity.findViewById(R.id.donate_btn);
        assertEquals(activity.getString(R.string.app_name), donate.getText().toString());
        // Once premium is granted, the donate button shows the app name and no longer opens the
        // offer.
        assertFalse(donate.hasOnClickListeners());
        // Premium users get no offer.
        Dialog latest = ShadowDialog.getLatestDialog();
        AppEvents.send(new OnPremiumClickEvent());
        // The same dialog object still being the latest proves that the event created no new
        // dialog.
        assertSame(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void newPurchaseGrantsPremium() {
        GalleryActivity activity = start();
        assertTrue(activity.findViewById(R.id.donate_btn).hasOnClickListeners());
        Purchase sub = new Purchase(SUB, Purchase.PurchaseState.PURCHASED, "a", true);
        // A cancelled result is ignored even when it carries a purchased item.
        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED),
                Collections.singletonList(sub));
        assertFalse(MyApplication.getInstance().adDisabled);

        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Arrays.asList(sub, new Purchase(FULL, Purchase.PurchaseState.PURCHASED, "b", true)));
        assertTrue(MyApplication.getInstance().adDisabled);
        assertFalse(activity.findViewById(R.id.donate_btn).hasOnClickListeners());
    }

    @Test
    public void storedPremiumWithoutPurchaseTurnsAdsBackOnAndExplains() {
        start().takePremium();
        ActivityController<GalleryActivity> next = create();
        // Known from the store before billing setup.
        assertTrue(MyApplication.getInstance().adDisabled);

        next.start().resume();
        idle();
        // The setup reply finds no owned purchase and clears premium both in memory and in
        // storage.
        assertFalse(MyApplication.getInstance().adDisabled);
        assertFalse(PersistantStorage.getProperty("adDisabled"));
        // The explaining dialog is not expected until the looper has moved 3 seconds on.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
