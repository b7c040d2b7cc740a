/*
 * Base class for the app's Robolectric tests. Before each test it puts process-wide statics back
 * to the state of a fresh launch, builds MusicService, and makes bindService to that service
 * return its binder. After each test it drives every activity it started through stop to destroy.
 * Tests start GalleryActivity with create, start or startWithAds, then drain the main looper with
 * idle or waitFor.
 */
package ringtones.download_app_songs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.android.billingclient.api.BillingClient;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ringtones.download_app_songs.utils.AdHelper;

/**
 * Starts GalleryActivity as Android does, with MusicService bound the way the host binds it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Every controller made by create, so that destroyActivities can tear each one down.
     */
    private final List<ActivityController<GalleryActivity>> started = new ArrayList<>();
    /**
     * The service whose binder the activity receives when it binds MusicService.
     */
    MusicService service;

    @Before
    public void resetProcessState() throws Exception {
        // Android creates the manifest's providers at start; Robolectric 4.18.1 leaves that off. Each
        // test is a new process for the app, so the static lifecycle dispatcher and process owner are
        // set back to a new process's state first.
        Field dispatcherInitialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        dispatcherInitialized.setAccessible(true);
        ((AtomicBoolean) dispatcherInitialized.get(null)).set(false);
        // Zero started and resumed activities, with pause and stop already sent, is how
        // ProcessLifecycleOwner looks with nothing on screen, so the first activity start
        // dispatches ON_START.
        for (String name : new String[] {"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(ProcessLifecycleOwner.get(), name.endsWith("Sent") ? (Object) true : (Object) 0);
        }
        // Runs the initializer that hooks LifecycleDispatcher and ProcessLifecycleOwner into the
        // application.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Clearing AdHelper's static INSTANCE makes getInstance build a fresh helper for this
        // test.
        Field instance = AdHelper.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        AdHelper.disableNextInterAd = false;
        MyApplication.needRecreate = false;
        BillingClient.clearOwnedPurchases();
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.UNKNOWN);
        // Registered before any activity exists, so the binding posted from onCreate gets this
        // service.
        service = Robolectric.setupService(MusicService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(null));
    }

    @After
    public void destroyActivities() {
        for (ActivityController<GalleryActivity> controller : started) {
            // The state is read once up front. A started or resumed activity is paused and stopped
            // before destroy, and one already destroyed is left alone.
            Lifecycle.State state = controller.get().getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                controller.pause().stop();
            }
            if (state != Lifecycle.State.DESTROYED) {
                controller.destroy();
            }
        }
        // Runs the work the teardown posted before the next test resets state.
        idle();
    }

    /** Creates the activity without running what onCreate posted (billing setup, service binding). */
    ActivityController<GalleryActivity> create() {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).create();
        started.add(controller);
        return controller;
    }

    GalleryActivity start() {
        // Drives the whole launch, then runs what was posted, such as the billing setup and the
        // service binding.
        GalleryActivity activity = create().start().postCreate(null).resume().visible().get();
        idle();
        return activity;
    }

    /** Starts the app and waits for AdHelper.init, which runs after the ad config download. */
    GalleryActivity startWithAds() {
        GalleryActivity activity = start();
        waitFor(() -> banner(activity) != null);
        return activity;
    }

    static View banner(GalleryActivity activity) {
        ViewGroup holder = activity.findViewById(R.id.adBannerView);
        // Null while the holder is empty, which startWithAds reads as the ads not yet set up.
        return holder.getChildCount() == 0 ? null : holder.getChildAt(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 s of real time, idling the main looper on each pass so work finished
        // elsewhere can post its result, and throws an AssertionError on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
