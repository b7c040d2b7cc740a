/*
 * Watches both the activities and the whole process. The activity callbacks keep currentActivity
 * pointing at the latest started or resumed activity. On each process ON_START, the cached
 * app-open ad is shown on that activity, or one is fetched. The cache holds at most one ad, and
 * nothing is shown or loaded while adDisabled is set.
 */
package ringtones.download_app_songs.utils;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ringtones.download_app_songs.MyApplication;

/**
 * Shows an app-open ad each time the app comes to the foreground, and loads the next one.
 * AppOpenManager_LifecycleAdapter delivers ON_START to onStart.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private final Application application;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (MyApplication.getInstance().adDisabled) {
            return;
        }
        if (isAdAvailable() && currentActivity != null) {
            // The cache is emptied before show, so a later ON_START cannot show the same ad twice.
            AppOpenAd ad = appOpenAd;
            appOpenAd = null;
            ad.show(currentActivity, new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // The next ad loads only after this one closes, so it is cached for the next
                    // return to the foreground.
                    fetchAd();
                }
            });
        } else {
            // With no cached ad or no activity yet, this start only fetches, so the first
            // foregrounding after launch shows nothing.
            fetchAd();
        }
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    private void fetchAd() {
        AppOpenAd.load(application, AdHelper.AD_APP_OPEN_UNIT, new AdRequest.Builder().build(),
                Configuration.ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        // Only success is handled; after a failed load the cache stays empty and
                        // the next ON_START fetches again.
                        appOpenAd = ad;
                    }
                });
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Compared by identity, so destroying an older activity after a newer one started leaves
        // the newer one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
