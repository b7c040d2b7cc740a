/*
 * Singleton that manages Google Mobile Ads for the app: it resolves the user's consent, then
 * creates and loads an interstitial and an adaptive banner, and loads rewarded and native ads when
 * asked. init must run first, because its consent callback sets paStatus, passes consent to the
 * mediation networks and only then calls initAdsWithConsent. After that, every ad request adds the
 * "npa"="1" extra while paStatus is false. The promo flag, set when a given package is installed,
 * switches the interstitial, banner and native ads to the promo units. Showing ads is gated by the
 * app-wide adDisabled flag, per-tab counters, a show counter that posts an event on the second
 * show, and a hide counter for the banner.
 */
package ringtones.download_app_songs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import ringtones.download_app_songs.MyApplication;
import ringtones.download_app_songs.R;
import ringtones.download_app_songs.events.OnFillNativeAdsEvent;
import ringtones.download_app_songs.events.OnRewardPremiumShowEvent;

public class AdHelper {

    private static final String AD_BANNER_UNIT = "ca-app-pub-0000000000000000/0000000003";
    public static final String AD_INTERSTITIAL_UNIT = "ca-app-pub-0000000000000000/0000000005";
    public static final String AD_REWARD_UNIT = "ca-app-pub-0000000000000000/0000000011";
    public static final String AD_REWARD_FOR_PREMIUM_UNIT = "ca-app-pub-0000000000000000/0000000010";
    public static final String AD_NATIVE_UNIT = "ca-app-pub-0000000000000000/0000000007";

    public static final String AD_BANNER_UNIT_TEST = "ca-app-pub-0000000000000000/0000000004";
    public static final String AD_INTERSTITIAL_UNIT_TEST = "ca-app-pub-0000000000000000/0000000006";
    public static final String AD_REWARD_UNIT_TEST = "ca-app-pub-0000000000000000/0000000009";
    public static final String AD_NATIVE_UNIT_TEST = "ca-app-pub-0000000000000000/0000000008";
    public static final String AD_APP_OPEN_UNIT_TEST = "ca-app-pub-0000000000000000/0000000002";
    public static final String AD_APP_OPEN_UNIT = "ca-app-pub-0000000000000000/0000000001";

    public static final String AD_PROMO_NATIVE_UNIT = "ca-app-pub-0000000000000000/0000000008";
    public static final String AD_PROMO_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000006";
    public static final String AD_PROMO_REWARD_UNIT = "ca-app-pub-0000000000000000/0000000009";
    public static final String AD_PROMO_BANNER_UNIT = "ca-app-pub-0000000000000000/0000000004";

    public static final String LOG_TAG = "AD HELPER";
    /**
     * Created on the first getInstance call; every caller shares its ad objects, counters and
     * consent flag.
     */
    private static AdHelper INSTANCE;
    private InterstitialAd mInterstitialAd;
    private AdView mAdBannerView;
    private RewardedAd mRewardedVideoAd;
    private RewardedAd rewardedPremiumAd;
    /**
     * When true, the no-argument showInterstitialAd skips showing; scheduleEnableAd clears it
     * after a delay. The tab-based overload does not read it.
     */
    public static boolean disableNextInterAd;

    /**
     * Counts hideBanner calls not yet matched by showBanner. The banner becomes visible only when
     * this drops to zero or below, and it is then reset to 0. For example, hide, hide, show leaves
     * 1, so the banner stays hidden; a second show brings it to 0 and makes it visible.
     */
    private int bannerHideQueue = 0;

    /**
     * The promo package from the last init call, reused when a promo interstitial is clicked so
     * that init can run again.
     */
    private String packageName = "";
    public static final String URL_PACKAGE = "https://drive.google.com/uc?export=download&id=FILE_ID_PLACEHOLDER";

    /**
     * Selects the promo units for the interstitial, banner and native ads; both rewarded ads use
     * the regular units either way.
     */
    public static boolean promo;

    private Random randAds = new Random();
    /**
     * Every native ad that loads is appended here and getNativeAd picks one at random; nothing in
     * this class removes entries.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    /**
     * True means personalized requests; false adds the npa extra. It starts as true, so requests
     * built before consent resolves are personalized.
     */
    private boolean paStatus = true;


    public static AdHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdHelper();
        }
        return INSTANCE;
    }

    public boolean isPaStatus() {
        return paStatus;
    }

    /**
     * Records the choice locally and in ConsentInformation only; it does not reload ads or update
     * the mediation networks, so ads already loaded keep their earlier request type.
     */
    public void updateConsentStatus(Activity context, boolean status) {
        ConsentStatus consentStatus;
        if (status) {
            paStatus = true;
            consentStatus = ConsentStatus.PERSONALIZED;
        } else {
            paStatus = false;
            consentStatus = ConsentStatus.NON_PERSONALIZED;
        }
        ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
    }

    /**
     * promo is true only when the promo package is installed.
     */
    public void init(Activity activity, String promoPackage) {
        // promoCheck throws NameNotFoundException when the package is not installed, which is how
        // promo becomes false.
        try {
            promo = promoCheck(activity, promoPackage);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            promo = false;
        }
        packageName = promoPackage;
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {activity.getString(R.string.ads_publisher_id)};
        // The consent request is asynchronous, and ads are created only inside its callbacks, so
        // no ad object exists until one of them has run.
        consentInformation.requestConsentInfoUpdate(publisherIds,
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                        // Reset to true on each update; only a NON_PERSONALIZED status inside the
                        // EEA or an unknown location turns it off. UNKNOWN is treated like
                        // PERSONALIZED, and outside the EEA consent is treated as given.
                        paStatus = true;
                        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                            switch (consentStatus) {
                                case UNKNOWN:
                                case PERSONALIZED:
                                    updateConsentMediations(activity, true);
                                    initAdsWithConsent(activity);
                                    break;
                                case NON_PERSONALIZED:
                                    paStatus = false;
                                    updateConsentMediations(activity, false);
                                    initAdsWithConsent(activity);
                            }
                        } else {
                            updateConsentMediations(activity, true);
                            initAdsWithConsent(activity);
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // On failure the ads still load, using whatever paStatus holds, which is
                        // true on the first run.
                        initAdsWithConsent(activity);
                    }
                });
    }

    private void initAdsWithConsent(Activity context) {
        // Each call replaces the interstitial and the banner; the previous banner is destroyed
        // below before a new one is created.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(promo ? AD_PROMO_INTERSTITIAL : AD_INTERSTITIAL_UNIT);
        AdRequest adRequest;
        if (paStatus) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        mInterstitialAd.loadAd(adRequest);
        // Reloads after every close so that an ad is ready for the next show; the request is
        // rebuilt so it reflects the current paStatus.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest;
                if (paStatus) {
                    adRequest = new AdRequest.Builder().build();
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                }
                mInterstitialAd.loadAd(adRequest);

            }

            @Override
            public void onAdClicked() {
                // Clicking a promo interstitial runs init again, which rechecks the package and
                // rebuilds all ads with the units that fit the result.
                if (AdHelper.promo) {
                    init(context, packageName);
                }
                super.onAdClicked();
            }
        });

        // The activity's layout must contain adBannerView; the container is emptied so only the
        // new AdView remains.
        ViewGroup adBannerView = context.findViewById(R.id.adBannerView);
        adBannerView.removeAllViews();

        if (mAdBannerView != null) {
            mAdBannerView.destroy();
        }
        mAdBannerView = new AdView(context);
        mAdBannerView.setAdUnitId(promo ? AD_PROMO_BANNER_UNIT : AD_BANNER_UNIT);
        mAdBannerView.setAdSize(getAdSize(context));
        adBannerView.addView(mAdBannerView);

        // With ads disabled, the banner is still added and loaded, only hidden.
        if (MyApplication.getInstance().adDisabled) {
            mAdBannerView.setVisibility(View.GONE);
        }

        AdRequest adBannerRequest;
        if (paStatus) {
            adBannerRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adBannerRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        mAdBannerView.loadAd(adBannerRequest);
    }

    /**
     * Needs initAdsWithConsent to have run first; the height comes from the adaptive size picked
     * in getAdSize.
     */
    public int getBannerHeight() {
        return mAdBannerView.getAdSize().getHeight();
    }

    private AdSize getAdSize(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to dp, e.g. 1080 px at density 3.0 gives 360, which sets the
        // adaptive anchored banner size for the current orientation.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public UnifiedNativeAd getNativeAd() {
        // Returns null when nothing has loaded; the same ad can be returned on consecutive calls.
        if (mNativeAds.size() > 0) {
            return mNativeAds.get(randAds.nextInt(mNativeAds.size()));
        }
        return null;
    }

    public static void scheduleEnableAd(int delay) {
        // The delay is in seconds, e.g. 30 becomes 30000 ms. The no-argument Handler uses the
        // calling thread's Looper, so this must be called from a thread that has one, such as the
        // main thread.
        new Handler().postDelayed(() -> disableNextInterAd = false, delay * 1000);
    }

    public void createAndLoadRewardVideoAd(Activity context, RewardedAdLoadCallback rewardedAdLoadCallback) {
        // Each call replaces the previous rewarded ad, so showRewardVideoAd acts only on the
        // latest instance, and only once it has finished loading.
        mRewardedVideoAd = new RewardedAd(context, AD_REWARD_UNIT);
        AdRequest adRequest;
        if (paStatus) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        mRewardedVideoAd.loadAd(adRequest, rewardedAdLoadCallback);
    }

    public void showRewardVideoAd(Activity context, RewardedAdCallback rewardedAdCallback) {
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show(context, rewardedAdCallback);
        }
    }

    public void createAndLoadRewardedPremiumAd(Activity context, RewardedAdLoadCallback rewardedAdLoadCallback) {
        // Separate from the regular rewarded ad, so both can be loaded at the same time.
        rewardedPremiumAd = new RewardedAd(context, AD_REWARD_FOR_PREMIUM_UNIT);
        AdRequest adRequest;
        if (paStatus) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        rewardedPremiumAd.loadAd(adRequest, rewardedAdLoadCallback);
    }

    public void showRewardedPremiumAd(Activity context, RewardedAdCallback rewardedAdCallback) {
        if (rewardedPremiumAd != null && rewardedPremiumAd.isLoaded()) {
            rewardedPremiumAd.show(context, rewardedAdCallback);
        }
    }

    /**
     * Tab 0 tries to show on every sixth call: calls 1 to 5 raise the counter to 5, and call 6
     * sees 5 > 4, calls iShow and resets. Tab 1 tries on every fourth call. Other tab values are
     * ignored. Each counter resets even when iShow finds no loaded ad.
     */
    public void showInterstitialAd(int tab) {
        if (MyApplication.getInstance().adDisabled) {
            return;
        }
        if (mInterstitialAd != null) {
            if (tab == 0) {
                if (tabTrigger > 4) {
                    iShow();
                    tabTrigger = 0;
                } else {
                    tabTrigger++;
                }
            } else if (tab == 1) {
                if (playTrigger > 2) {
                    iShow();
                    playTrigger = 0;
                } else {
                    playTrigger++;
                }
            }
        }
    }

    private int tabTrigger = 0;
    private int playTrigger = 0;

    /**
     * Tries to show on every call, unless ads are disabled or disableNextInterAd is set.
     */
    public void showInterstitialAd() {
        if (MyApplication.getInstance().adDisabled) {
            return;
        }
        if (mInterstitialAd != null && !disableNextInterAd) {
            iShow();
        }
    }

    int showCount = 0;
    public boolean rewardPremiumDialogIsShown;

    /**
     * showCount counts calls made while an ad is loaded. Call 1 shows the interstitial, call 2
     * posts OnRewardPremiumShowEvent instead and sets rewardPremiumDialogIsShown, and later calls
     * show nothing while that flag stays true.
     */
    private void iShow() {
        if (mInterstitialAd.isLoaded()) {
            showCount++;
            if (showCount == 2) {
                rewardPremiumDialogIsShown = true;
                AppEvents.send(new OnRewardPremiumShowEvent(true));
            } else if (!rewardPremiumDialogIsShown) {
                mInterstitialAd.show();
            }
        } else {
            Log.d(LOG_TAG, "The interstitial wasn't loaded yet.");
        }
    }

    public void showBanner() {
        Log.i(LOG_TAG, "BANNER VISIBLE");
        if (MyApplication.getInstance().adDisabled) {
            return;
        }
        if (mAdBannerView != null) {
            // Decrements before the check; with ads disabled the method returns early and leaves
            // the counter unchanged.
            bannerHideQueue--;
            if (bannerHideQueue <= 0) {
                mAdBannerView.setVisibility(View.VISIBLE);
                bannerHideQueue = 0;
            }
        }
    }

    public void hideBanner() {
        Log.i(LOG_TAG, "BANNER GONE");
        if (mAdBannerView != null) {
            mAdBannerView.setVisibility(View.GONE);
            // The counter rises only while a banner exists, matching the null check in showBanner.
            bannerHideQueue++;
        }
    }

    private boolean promoCheck(Activity activity, String promoPackage) throws PackageManager.NameNotFoundException {

        // Throws NameNotFoundException when the package is absent, which init turns into promo =
        // false.
        return activity.getPackageManager().getPackageInfo(promoPackage, 0) != null;
    }

    public void loadNativeAds(Context context) {
        AdLoader.Builder builder = new AdLoader.Builder(context, promo ? AD_PROMO_NATIVE_UNIT : AD_NATIVE_UNIT);
        int max = 15;
        // With more than 15 cached ads and ads enabled, nothing is loaded and only the fill event
        // is posted, so listeners draw from the cache.
        if (mNativeAds.size() > max && !MyApplication.getInstance().adDisabled) {
            AppEvents.send(new OnFillNativeAdsEvent());
        } else {
            // Each loaded ad is appended to mNativeAds through the method reference, and
            // onAdLoaded posts the fill event.
            AdLoader adLoader = builder.forUnifiedNativeAd(
                    this.mNativeAds::add).
                    withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            Log.e("UnifiedNativeAd", "onAdFailedToLoad: " + i);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AppEvents.send(new OnFillNativeAdsEvent());
                        }
                    }).build();
            // With ads disabled, the loader is built but no request is made, so no event follows.
            if (!MyApplication.getInstance().adDisabled) {
                AdRequest adRequest;
                if (paStatus) {
                    adRequest = new AdRequest.Builder().build();
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                }
                // Asks for up to 10 native ads in one request.
                adLoader.loadAds(adRequest, 10);
            }
        }
    }

    /**
     * Passes the same boolean to each mediation network's own consent setting, while AdColony and
     * InMobi are told GDPR applies regardless of that value. init calls this before creating ads,
     * so the first requests carry the setting.
     */
    public void updateConsentMediations(Activity context, boolean consent) {
        IronSource.setConsent(consent);
        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        appOptions.setGDPRConsentString(consent ? "1" : "0");
        appOptions.setGDPRRequired(true);
        AppLovinPrivacySettings.setHasUserConsent(consent, context);
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", consent);
            consentObject.put("gdpr", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiConsent.updateGDPRConsent(consentObject);

        MetaData metaData = new MetaData(context);
        metaData.set("gdpr.consent", consent);
        metaData.commit();
    }
}
