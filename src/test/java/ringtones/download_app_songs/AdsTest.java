/*
 * Robolectric tests of the ad flows, each started through AppTest's helpers on a fresh process
 * state. They cover how consent is mapped into requests and mediation networks, interstitial
 * counters, and the reward dialog that can replace a show. They also cover banner hide and show
 * counting, the gallery's native ad, rewarded video gating, and app-open ads on a return to the
 * foreground. shownCount values are read before each run and compared as deltas.
 */
package ringtones.download_app_songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ringtones.download_app_songs.utils.AdHelper;

public class AdsTest extends AppTest {

    @Test
    public void consentDecidesPersonalizedRequestsAndMediationConsent() {
        // Consent is set before the start, so the first AdHelper.init already builds a
        // non-personalized request.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        GalleryActivity activity = startWithAds();
        AdView banner = (AdView) banner(activity);
        assertEquals("1", banner.getRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(AdColonyMediationAdapter.getAppOptions().getGDPRRequired());
        assertEquals("1", InMobiConsent.getConsent().optString("gdpr"));

        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.PERSONALIZED);
        MyApplication.getInstance().adDisabled = true;
        AdHelper.getInstance().init(activity, null);
        // One child after a second init shows that the banner is replaced, not stacked.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adBannerView)).getChildCount());
        banner = (AdView) banner(activity);
        // With personalized consent the request carries no AdMob extras at all, and with
        // adDisabled set the new banner stays hidden.
        assertNull(banner.getRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialsFollowTheirCounters() {
        GalleryActivity activity = startWithAds();
        AdHelper ads = AdHelper.getInstance();
        int shown = InterstitialAd.shownCount;
        for (int i = 0; i < 5; i++) {
            // Five calls on counter 0 show nothing; the sixth shows one.
            ads.showInterstitialAd(0);
        }
        assertEquals(shown, InterstitialAd.shownCount);
        ads.showInterstitialAd(0);
        assertEquals(shown + 1, InterstitialAd.shownCount);

        // The second ready show offers the reward dialog instead, and no interstitial shows while it is open.
        for (int i = 0; i < 4; i++) {
            ads.showInterstitialAd(1);
        }
        // The dialog is added through a fragment transaction, which commits only when the looper
        // runs.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("reward_video_dialog");
        assertNotNull(dialog);
        ads.showInterstitialAd();
        assertEquals(shown + 1, InterstitialAd.shownCount);
        dialog.dismiss();
        // Dismissal lets the held interstitial through.
        idle();
        assertEquals(shown + 2, InterstitialAd.shownCount);

        // Neither the flagged call nor six counter-0 calls under adDisabled show anything, so the
        // count stays at two.
        AdHelper.disableNextInterAd = true;
        ads.showInterstitialAd();
        MyApplication.getInstance().adDisabled = true;
        for (int i = 0; i < 6; i++) {
            ads.showInterstitialAd(0);
        }
        assertEquals(shown + 2, InterstitialAd.shownCount);
    }

    @Test
    public void bannerShowsAgainOnlyAfterAsManyShowsAsHides() {
        GalleryActivity activity = startWithAds();
        // Hides are counted: two hides need two shows before the banner is visible again.
        AdHelper.getInstance().hideBanner();
        AdHelper.getInstance().hideBanner();
        AdHelper.getInstance().showBanner();
        assertEquals(View.GONE, banner(activity).getVisibility());
        AdHelper.getInstance().showBanner();
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
    }

    @Test
    public void galleryShowsANativeAdUntilPremium() {
        // start() alone is enough; the native ad is filled by the time it returns.
        GalleryActivity activity = start();
        TextView nativeAd = activity.findViewById(R.id.native_ad);
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        // The headline of the ad the tests load begins with the native unit id.
        assertTrue(nativeAd.getText().toString().startsWith(AdHelper.AD_NATIVE_UNIT));
        activity.takePremium();
        assertEquals(View.GONE, nativeAd.getVisibility());
    }

    @Test
    public void rewardVideoRewardsOnlyOnceLoaded() {
        GalleryActivity activity = start();
        // An array gives the anonymous callback a flag it can write.
        boolean[] rewarded = {false};
        RewardedAdCallback callback = new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                rewarded[0] = true;
            }
        };
        AdHelper.getInstance().showRewardVideoAd(activity, callback);
        // Showing before any load grants nothing.
        assertFalse(rewarded[0]);
        AdHelper.getInstance().createAndLoadRewardVideoAd(activity, new RewardedAdLoadCallback() {
        });
        AdHelper.getInstance().showRewardVideoAd(activity, callback);
        // Once the ad is loaded, the reward arrives within the show call itself.
        assertTrue(rewarded[0]);
    }

    @Test
    public void appOpenAdShowsWhenTheAppReturnsToTheForeground() {
        ActivityController<GalleryActivity> controller = create();
        controller.start().resume();
        idle();
        // The first foregrounding only fetches; the ad is cached after the looper runs.
        assertTrue(MyApplication.getInstance().appOpenManager.isAdAvailable());
        int shown = AppOpenAd.shownCount;

        controller.pause().stop();
        // The process counts as stopped after a short delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.start().resume();
        idle();
        assertEquals(shown + 1, AppOpenAd.shownCount);

        // With adDisabled set, the return to the foreground neither shows the cached ad nor
        // fetches a new one.
        MyApplication.getInstance().adDisabled = true;
        controller.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.start().resume();
        idle();
        assertEquals(shown + 1, AppOpenAd.shownCount);
    }
}
