/*
 * Main screen of the app. It starts and binds the music service, and adds the gallery fragment
 * only once the service is connected. It loads an ad configuration over the network, sets up Play
 * Billing to restore or grant premium, and runs the countdown for time-limited rewarded premium.
 * Event-bus subscribers react to premium, reward, equalizer and favorite events. The shared state
 * is the application-wide adDisabled flag, kept in step with activity preferences and
 * PersistantStorage. onCreate must register for events and call checkFreePremium before it
 * computes adDisabled, because that call fills isRewardedPremiumExist and may post an expiry event
 * back to this activity.
 */
package ringtones.download_app_songs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.androidadvance.topsnackbar.TSnackbar;
import com.ironsource.mediationsdk.IronSource;

import equalizer.EqualizerFragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtones.download_app_songs.events.OnEqShowEvent;
import ringtones.download_app_songs.events.OnFavResultEvent;
import ringtones.download_app_songs.events.OnFreePremiumActivatedEvent;
import ringtones.download_app_songs.events.OnFreePremiumExpiredEvent;
import ringtones.download_app_songs.events.OnFreePremiumTimerTickEvent;
import ringtones.download_app_songs.events.OnPremiumClickEvent;
import ringtones.download_app_songs.events.OnRewardPremiumShowEvent;
import ringtones.download_app_songs.interfaces.OnAdRemove;
import ringtones.download_app_songs.receivers.HeadsetPluggedReceiver;
import ringtones.download_app_songs.utils.AdHelper;
import ringtones.download_app_songs.utils.AppEvents;
import ringtones.download_app_songs.utils.BottomPanelController;
import ringtones.download_app_songs.utils.CacheHelper;
import ringtones.download_app_songs.utils.PersistantStorage;
import ringtones.download_app_songs.utils.RewardPremiumDialog;
import ringtones.download_app_songs.utils.SubProblemDialog;

public class GalleryActivity extends AppCompatActivity  {

    // InApp Billing client
    private BillingClient billingClient;

    /**
     * Keyed by sku id and filled only by the asynchronous detail queries. Until those callbacks
     * arrive, OnConnectToBuy finds no entry and a purchase click does nothing.
     */
    private HashMap<String, SkuDetails> skuDetails;

    // Subscription product ids
    private List<String> skuListSubs;

    // One time in app for service - remove ads
    private List<String> skuListInapps;

    /**
     * Bound in onCreate and unbound in onDestroy; its callback hands the service to the
     * application singleton.
     */
    private ServiceConnection musicConnection;

    /**
     * Tested for null before the service is started, so onCreate starts and binds the service at
     * most once per instance.
     */
    private Intent playIntent;

    /**
     * Activity-private preferences holding launchCount, donateDialogLastShown,
     * donateDialogDoNotShowAgain and adDisabled.
     */
    private SharedPreferences sharedPref;
    private boolean donateDialogDoNotShowAgain = false;
    /**
     * Double-press-to-exit flag: set by the first back press and cleared by a background thread
     * 1300 ms later.
     */
    private boolean backIsPressed = false;

    /**
     * Registered in onResume and unregistered in onPause, so it listens only while the activity is
     * in the foreground.
     */
    private HeadsetPluggedReceiver headsetReceiver;

    // Rewarded Premium Variables
    private int availableTimePoint = 1;
    /**
     * Rewarded premium tier. Values 1, 2 and 3 select the 2, 6 or 24 hour window in
     * checkFreePremium; any other value means expired.
     */
    private int currentTimePoint = 0;
    /**
     * Milliseconds left in the rewarded window, set to -1 when the tier is unknown.
     */
    private long timeLeft = -1;
    /**
     * At most one timer runs, because checkFreePremium cancels the old one before it may start a
     * new one.
     */
    private CountDownTimer freePremiumCountdownTimer;
    /**
     * Separates ads turned off by a reward from ads turned off by a purchase; the premium and
     * reward dialogs still appear in the first case.
     */
    boolean isRewardedPremiumExist = false;
    /**
     * True when storage said premium but billing found no matching purchase; it triggers the
     * delayed problem dialog.
     */
    boolean showSubProblemDialog = false;

    public GalleryActivity() {

        // Created here rather than in onCreate, so the billing callbacks always have a map to
        // fill.
        skuDetails = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: checkFreePremium and the rate check below both read PersistantStorage.
        PersistantStorage.init(this);

        // When the service connects, its reference is stored in the application singleton before
        // the gallery fragment is added, so the fragment is created only after musicSrv is set.
        musicConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                //get service
                MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
                MyApplication.getInstance().musicSrv = binder.getService();
                try {
                    GalleryFragment playerFragment = GalleryFragment.newInstance();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, playerFragment, GalleryFragment.TAG)
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };

        sharedPref = getPreferences(Context.MODE_PRIVATE);

        // Registered before checkFreePremium, so an OnFreePremiumExpiredEvent posted there reaches
        // onRewardPremiumExpired.
        AppEvents.register(this);

        checkFreePremium();

        // The counter is incremented and saved on every creation; a value of 1 marks the first
        // launch, which skips the donate dialog below.
        MyApplication.getInstance().launchCount = sharedPref.getInt("launchCount", 0) + 1;

        // The default of -1 means never shown: -1 + 172800000 is far below the current time, so
        // the dialog is allowed.
        long donateDialogLastShown = sharedPref.getLong("donateDialogLastShown", -1);
        donateDialogDoNotShowAgain = sharedPref.getBoolean("donateDialogDoNotShowAgain", false);
        // Ads are off if a purchase was stored or a reward is running; the billing setup later
        // clears this when no purchase is found.
        MyApplication.getInstance().adDisabled = sharedPref.getBoolean("adDisabled", false) || isRewardedPremiumExist;
        sharedPref.edit().putInt("launchCount", MyApplication.getInstance().launchCount).apply();
        // Billing connects asynchronously, so purchase state may change after onCreate has
        // returned.
        InAppInitial();

        if (PersistantStorage.isConditionForRateDone()) {
            PersistantStorage.addProperty("show_rate_now", true);
        }

        // Device language choice
        MyApplication.setLocale(this);
        // The locale is applied just before inflation, so the layout picks up strings for the
        // chosen language.
        setContentView(R.layout.activity_gallery);

        initAppAds();

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Headset connection events
        headsetReceiver = new HeadsetPluggedReceiver();

        // Music player service
        if (playIntent == null) {
            playIntent = new Intent(this, MusicService.class);
            // The service is both started and bound, so it keeps running after unbindService in
            // onDestroy.
            startService(playIntent);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
        // Donate dialog, at most once every two days
        if (donateDialogLastShown + 172800000L <= System.currentTimeMillis()) {
            if (!donateDialogDoNotShowAgain) {
                if (MyApplication.getInstance().launchCount != 1) {
                    // Handled by showPremiumDialog in this activity; the timestamp is saved even
                    // if that handler returns early because a purchase disabled ads.
                    AppEvents.send(new OnPremiumClickEvent());
                    sharedPref.edit().putLong("donateDialogLastShown", System.currentTimeMillis()).apply();
                }
            }
        }
        CacheHelper.checkFavorites(this);
    }

    /**
     * Exceptions are swallowed, so a failed show (for example after the state has been saved) does
     * not crash the delayed callback that calls it.
     */
    final void showSubProblemDialog() {
        try {
            SubProblemDialog dialog = new SubProblemDialog();
            dialog.show(getSupportFragmentManager(), "sub_problem_dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAppAds() {
        // Skipped when offline or when premium is active; onRewardPremiumExpired calls this again
        // to turn ads back on.
        if (isNetworkAvailable() && !MyApplication.getInstance().adDisabled) {
            // The download runs on AsyncTask's shared background executor, because network access
            // is not allowed on the main thread.
            AsyncTask.execute(() -> {
                String json = null;
                try {
                    URL url = new URL("https://drive.google.com/uc?export=download&id=YOUR_FILE_ID");

                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();

                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream(),
                            8192);

                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                            inputStream))) {

                        // Lines are joined without separators and trimmed, so the config arrives
                        // as one string with its line breaks removed.
                        String line = reader.readLine();

                        StringBuilder builder = new StringBuilder();
                        while (line != null) {
                            builder.append(line);
                            line = reader.readLine();
                        }
                        json = builder.toString();
                        json = json.trim();
                    }
                } catch (Exception e) {
                    // On any failure json stays null, and AdHelper.init below still runs,
                    // receiving null.
                    e.printStackTrace();
                }
                // A separate variable is needed because json is reassigned, and a lambda can
                // capture only effectively final locals.
                String config = json;
                // AdHelper is initialized back on the UI thread.
                runOnUiThread(() -> AdHelper.getInstance().init(this, config));
            });

        }
    }

    @Override
    protected void onPause() {
        try {
            // Guarded because unregisterReceiver throws IllegalArgumentException if the receiver
            // is not registered.
            unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Paired with the unregister in onPause, so the receiver is registered once per resume.
        registerReceiver(headsetReceiver, intentFilter);
        super.onResume();
        IronSource.onResume(this);

        // Recreate when requested.
        if (MyApplication.needRecreate) {
            // Cleared before recreate, so the next onResume of the new instance does not recreate
            // again.
            MyApplication.needRecreate = false;

            // remove Fragment
            FragmentManager m = getSupportFragmentManager();
            FragmentTransaction t = m.beginTransaction();
            Fragment fragment = m.findFragmentByTag(GalleryFragment.TAG);
            // The gallery fragment is removed so recreate does not restore it; the new instance
            // adds a fresh one when its service connection fires.
            if (fragment != null) t.remove(fragment);
            t.commitAllowingStateLoss();

            // recreate Activity
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the binding ends here; the started service keeps running.
        unbindService(musicConnection);
        AppEvents.unregister(this);

        final NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Clears every notification this app has posted, including any from the music service.
            manager.cancelAll();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SourceLockedOrientationActivity")
    public void showPremiumDialog(OnPremiumClickEvent event) {
        // Returns early only when ads are off and no reward is running, that is, after a real
        // purchase. With a reward active, the dialog still appears so the user can buy.
        if (MyApplication.getInstance().adDisabled && !isRewardedPremiumExist) {
            return;
        }

        try {
            // Locks the activity to portrait before the dialog is built.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            View view = getLayoutInflater().inflate(R.layout.premium_dialog, null);

            // On right-to-left layouts the corner badge and its text are rotated to fit the
            // mirrored layout.
            if (getResources().getBoolean(R.bool.is_right_to_left)) {
                view.findViewById(R.id.premium_corner).setRotation(90);
                view.findViewById(R.id.premium_text_corner).setRotation(45);
            }

            final Dialog dialog = new Dialog(this, R.style.PolicyPrivacyDialogTheme);
            dialog.setContentView(view);
            dialog.getWindow().getAttributes().windowAnimations = R.style.PremiumDialogAnimation;
            dialog.show();
            // The listener consumes every key: back dismisses the dialog and all other keys are
            // swallowed.
            dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            });

            // Hiding banner during dialog lifetime
            AdHelper.getInstance().hideBanner();
            // The banner comes back only if no showcase is active and ads are still enabled, so a
            // purchase made from this dialog keeps it hidden.
            dialog.setOnDismissListener(dialogInterface -> {
                if (!MyApplication.getInstance().showcaseIsActive() && !MyApplication.getInstance().adDisabled) {
                    AdHelper.getInstance().showBanner();
                }
            });

            view.findViewById(R.id.close_button).setOnClickListener(v -> dialog.dismiss());

            // These ids match the lists built in InAppInitial: the first is the subscription and
            // the second the one-time purchase.
            view.findViewById(R.id.purchase_button_sub).setOnClickListener(
                    v -> OnConnectToBuy("ringtones.download_app_songs1"));

            view.findViewById(R.id.purchase_button_full).setOnClickListener(
                    v -> OnConnectToBuy("ringtones.download_app_songs2"));

            // Posts the event that showRewardPremiumDialog handles; the premium dialog stays open.
            view.findViewById(R.id.reward_video_button).setOnClickListener(v -> AppEvents.send(new OnRewardPremiumShowEvent()));


            CheckBox neverShowCheckbox = view.findViewById(R.id.purchase_never_show_checkbox);
            // The checkbox starts from the stored choice; each change is saved at once and read
            // again by onCreate on the next launch.
            neverShowCheckbox.setChecked(donateDialogDoNotShowAgain);
            neverShowCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                donateDialogDoNotShowAgain = isChecked;
                sharedPref.edit().putBoolean(
                        "donateDialogDoNotShowAgain",
                        donateDialogDoNotShowAgain
                ).apply();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showRewardPremiumDialog(OnRewardPremiumShowEvent event) {
        // Uses the same guard as showPremiumDialog, so a purchase suppresses the reward offer.
        if (MyApplication.getInstance().adDisabled && !isRewardedPremiumExist) {
            return;
        }
        try {
            // The event decides whether ads come back after the dialog closes.
            RewardPremiumDialog dialog = new RewardPremiumDialog(event.isShowAdsAfterClose());
            dialog.show(getSupportFragmentManager(), "reward_video_dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardPremiumActivated(OnFreePremiumActivatedEvent event) {
        // Activation only updates storage, and checkFreePremium re-reads it and starts the
        // matching countdown.
        checkFreePremium();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardPremiumExpired(OnFreePremiumExpiredEvent event) {
        // Resets the in-memory and stored reward state to the same defaults as checkFreePremium
        // uses with no reward, then reloads the ad configuration.
        MyApplication.getInstance().adDisabled = false;
        PersistantStorage.addProperty("isRewardedPremiumExist", false);
        isRewardedPremiumExist = false;
        availableTimePoint = 1;
        currentTimePoint = 0;
        timeLeft = 0;
        initAppAds();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only on a second press within 1300 ms and only when the back stack
        // is empty. If fragments are stacked, back pops them instead.
        if (backIsPressed && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            backIsPressed = true;
            TSnackbar snackbar = TSnackbar.make(
                    findViewById(R.id.container),
                    getString(R.string.confirm_exit),
                    TSnackbar.LENGTH_SHORT
            );
            snackbar.setActionTextColor(Color.WHITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            snackbar.show();
            snackbar.show();
            // The flag is reset on a separate thread after the window ends, so a later single
            // press starts over.
            new Thread(() -> {
                try {
                    Thread.sleep(1300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                backIsPressed = false;
            }).start();
        } else if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, so callers skip downloads while offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEqShow(OnEqShowEvent event) {
        // Ignores the event while an equalizer is already shown, so repeated events add no
        // duplicate fragments.
        if (getSupportFragmentManager().findFragmentByTag("equalizerFragment") != null) return;

        AdHelper.getInstance().hideBanner();
        // The equalizer is bound to the music service's audio session, so its effects apply to
        // playback.
        int sessionId = MyApplication.getInstance().musicSrv.getSessionId();
        EqualizerFragment equalizerFragment = EqualizerFragment
                .newBuilder()
                .setAccentColor(Color.parseColor("#4e6cef"))
                .setAudioSessionId(sessionId)
                .build();
        findViewById(R.id.app_bar_main).bringToFront();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(
                R.id.eqFrame,
                equalizerFragment,
                "equalizerFragment"
        );
        // Added to the back stack, so back pops it through the last branch of onBackPressed.
        transaction.addToBackStack(null);
        transaction.commit();

        // Polls every 500 ms until the equalizer fragment is gone, then brings the bottom panel to
        // the front. The banner is restored only if ads are still enabled.
        new Thread(() -> {

            // Wait until the equalizer is closed
            try {
                Thread.sleep(500);
                while (getSupportFragmentManager().findFragmentByTag("equalizerFragment") != null) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            runOnUiThread(() -> BottomPanelController.inst().toFront());
            if (!MyApplication.getInstance().adDisabled) {
                runOnUiThread(() -> AdHelper.getInstance().showBanner());
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavResult(OnFavResultEvent event) {
        // Failed results show nothing; only the message text depends on whether the track was
        // added or removed.
        if (!event.isOk()) return;
        TSnackbar snackbar;
        if (event.isFavorite()) {
            snackbar = TSnackbar.make(
                    findViewById(R.id.container),
                    getString(R.string.fav_add),
                    TSnackbar.LENGTH_SHORT
            );
        } else {
            snackbar = TSnackbar.make(
                    findViewById(R.id.container),
                    getString(R.string.fav_remove),
                    TSnackbar.LENGTH_SHORT
            );
        }
        // Refreshes the player notification so it shows the new favorite state.
        MyApplication.getInstance().musicSrv.updateNotification();
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    // InApp Billing Info
    private void InAppInitial() {
        this.skuListSubs = new ArrayList<>();
        this.skuListInapps = new ArrayList<>();

        // Each list holds one sku id, used both for the detail queries and for matching purchases.
        this.skuListSubs.add("ringtones.download_app_songs1");
        this.skuListInapps.add("ringtones.download_app_songs2");

        // Purchase results from launchBillingFlow reach onPurchasesUpdated. Pending purchases are
        // enabled, and grantPurchase rejects them until they are completed.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this::onPurchasesUpdated).enablePendingPurchases().build();

        connectionToAPIBilling();
    }

    private void connectionToAPIBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Nothing happens unless setup succeeds; the connection is not retried and
                // disconnection is ignored.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // ask for google market info
                    querySkuDetails();

                    // check active subs
                    List<Purchase> purchases = queryPurchasesSub();
                    List<Purchase> purchasesInapp = queryPurchasesInapp();

                    boolean premiumExist = false;

                    if (purchases != null) {
                        for (int i = 0; i < purchases.size(); i++) {
                            // takePremium runs once for each matching purchase; a repeat only sets
                            // the same state again.
                            if (grantPurchase(purchases.get(i), "ringtones.download_app_songs1")) {
                                takePremium();
                                premiumExist = true;
                            }
                        }
                    }

                    if (purchasesInapp != null) {
                        for (int i = 0; i < purchasesInapp.size(); i++) {
                            if (grantPurchase(purchasesInapp.get(i), "ringtones.download_app_songs2")) {
                                takePremium();
                                premiumExist = true;
                            }
                        }
                    }
                    // Premium was stored but no purchase was found and no reward is running. The
                    // problem dialog is shown after 3000 ms and the stored flag is cleared.
                    if (!premiumExist && !isRewardedPremiumExist) {
                        showSubProblemDialog = PersistantStorage.getProperty("adDisabled");
                        if (showSubProblemDialog) {
                            new Handler().postDelayed(() -> {
                                try {
                                    showSubProblemDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, 3000);
                        }
                        MyApplication.getInstance().adDisabled = false;
                        PersistantStorage.addProperty("adDisabled", false);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private void OnConnectToBuy(String tag) {

        SkuDetails skuDetail = this.skuDetails.get(tag);

        // Returns silently if the details query has not finished or failed, so the buy buttons do
        // nothing until then.
        if (skuDetail == null)
            return;

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .build();

        billingClient.launchBillingFlow(this, flowParams);
    }

    /**
     * Handler to Buying Item
     */
    public void onPurchasesUpdated(BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {

        // Premium is granted once, however many purchases match. Cancelled or failed results, or a
        // null list, leave the state unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            boolean premiumPurchased = false;
            for (Purchase purchase : purchases) {
                // Thanks to the short-circuit, the second check runs only when the purchase is not
                // the subscription.
                if (grantPurchase(purchase, "ringtones.download_app_songs1")
                        || grantPurchase(purchase, "ringtones.download_app_songs2")) {
                    premiumPurchased = true;
                }
            }
            if (premiumPurchased) {
                takePremium();
            }
        }
    }

    /**
     * Check that a purchase is a completed purchase of the given sku and acknowledge it
     */
    private boolean grantPurchase(Purchase purchase, String sku) {
        // Rejects null, other skus and purchases that are not yet completed, such as pending ones.
        if (purchase == null || !TextUtils.equals(sku, purchase.getSku())
                || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return false;
        }
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // Acknowledgement is fire-and-forget, so true is returned before the acknowledgement
            // has finished.
            billingClient.acknowledgePurchase(params, ackResult -> { });
        }
        return true;
    }

    /**
     * Take list of active subs to check current state
     */
    final List<Purchase> queryPurchasesSub() {

        // This call is synchronous and returns the cached result; the list it gives may be null.
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

        return queryPurchases.getPurchasesList();
    }

    /**
     * Take list of active inapps to check current state
     */
    final List<Purchase> queryPurchasesInapp() {
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        return queryPurchases.getPurchasesList();
    }

    /**
     * Take and assign information from google market for each sku
     */
    final void querySkuDetails() {
        // Both queries run asynchronously and write into the same map, in whatever order their
        // callbacks arrive.
        querySkuSubsDetails();
        querySkuInappsDetails();
    }

    private void querySkuSubsDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(this.skuListSubs).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null) {
                        // Entries are stored under the id the store returns, which is the key
                        // OnConnectToBuy looks up.
                        for (SkuDetails details : skuDetailsList)
                            skuDetails.put(details.getSku(), details);
                    }
                });
    }

    private void querySkuInappsDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(this.skuListInapps).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null) {
                        for (SkuDetails details : skuDetailsList)
                            skuDetails.put(details.getSku(), details);
                    }
                });
    }

    /**
     * Activate premium version
     */
    final void takePremium() {

        // A purchase replaces any running reward: the reward flag is cleared and adDisabled is
        // saved as true.
        MyApplication.getInstance().adDisabled = true;
        PersistantStorage.addProperty("adDisabled", true);
        PersistantStorage.addProperty("isRewardedPremiumExist",false);
        isRewardedPremiumExist = false;
        // The donate button turns into an inert label with no click listener.
        TextView view = findViewById(R.id.donate_btn);
        view.setText(R.string.app_name);
        view.setTextColor(getResources().getColor(R.color.grey_100));
        view.setOnClickListener(null);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(GalleryFragment.TAG);
        // Tells the gallery fragment to drop its ads, if it implements OnAdRemove.
        if (fragment instanceof OnAdRemove) {
            ((OnAdRemove) fragment).onAdRemove();
        }
    }

    private void checkFreePremium() {
        // The old timer is cancelled first, so a new activation never leaves two timers posting
        // tick and expiry events.
        if (freePremiumCountdownTimer != null) {
            freePremiumCountdownTimer.cancel();
        }
        isRewardedPremiumExist = PersistantStorage.getProperty("isRewardedPremiumExist");
        if (!isRewardedPremiumExist) {
            availableTimePoint = 1;
            currentTimePoint = 0;
            timeLeft = 0;
        } else {
            currentTimePoint = PersistantStorage.getPropertyInt("currentTimePoint");
            availableTimePoint = PersistantStorage.getPropertyInt("availableTimePoint");
            long rewardedPremiumTimeStart = PersistantStorage.getPropertyLong("rewardedPremiumTimeStart");
            long currentTimeMillis = System.currentTimeMillis();
            // Example: tier 2 started one hour ago gives passTime = 3600000, so timeLeft =
            // 21600000 - 3600000 = 18000000 ms, which is 5 hours.
            long passTime = currentTimeMillis - rewardedPremiumTimeStart;
            // Time points: 2 hours, 6 hours, 24 hours
            switch (currentTimePoint) {
                case 1:
                    timeLeft = 7200000L - passTime;
                    break;
                case 2:
                    timeLeft = 21600000L - passTime;
                    break;
                case 3:
                    timeLeft = 86400000L - passTime;
                    break;
                default:
                    timeLeft = -1;
                    break;
            }
            // Any tier outside 1 to 3 sets timeLeft to -1, and an elapsed window makes it
            // negative. Both cases post the expiry event, whose handler resets the stored state.
            if (currentTimePoint != -1 && availableTimePoint != -1 && timeLeft >= 0) {
                MyApplication.getInstance().adDisabled = true;
                // Posts the current remaining time right away, so listeners have a value before
                // the first one-minute tick.
                AppEvents.send(new OnFreePremiumTimerTickEvent(timeLeft));
                // Ticks every 60000 ms with the time left, and posts the expiry event when the
                // time runs out.
                freePremiumCountdownTimer = new CountDownTimer(timeLeft, 60000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        AppEvents.send(new OnFreePremiumTimerTickEvent(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        AppEvents.send(new OnFreePremiumExpiredEvent());
                    }
                }.start();
            } else {
                AppEvents.send(new OnFreePremiumExpiredEvent());
            }
        }
    }
}
