/*
 * Covers premium earned by watching rewarded ads. Each watch advances currentTimePoint and starts
 * a countdown reported through OnFreePremiumTimerTickEvent. A reward that has run out, whether it
 * is found at start or reached by the countdown, turns ads back on and clears
 * isRewardedPremiumExist. Ticks records those events, watchRewardedAd walks through the reward
 * dialog, and storeReward seeds the stored state that start() reads.
 */
package ringtones.download_app_songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.DialogFragment;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ringtones.download_app_songs.events.OnFreePremiumTimerTickEvent;
import ringtones.download_app_songs.events.OnRewardPremiumShowEvent;
import ringtones.download_app_songs.utils.AppEvents;
import ringtones.download_app_songs.utils.PersistantStorage;

public class RewardPremiumTest extends AppTest {

    /**
     * last starts at -1 so it can show that no tick has arrived. Both fields are read after the
     * bus delivers ticks.
     */
    public static class Ticks {
        long last = -1;
        int count;

        @Subscribe
        public void onTick(OnFreePremiumTimerTickEvent event) {
            last = event.getTimeLeft();
            count++;
        }
    }

    /**
     * Each idle() lets one step finish: first the dialog fragment is committed, then the watch
     * click's reward takes effect.
     */
    private static void watchRewardedAd(GalleryActivity activity) {
        AppEvents.send(new OnRewardPremiumShowEvent());
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("reward_video_dialog");
        dialog.getDialog().findViewById(R.id.watch_button).performClick();
        idle();
    }

    @Test
    public void rewardedAdsEarnTwoHoursThenSixWhileRunning() {
        GalleryActivity activity = start();
        Ticks ticks = new Ticks();
        AppEvents.register(ticks);
        try {
            watchRewardedAd(activity);
            assertTrue(MyApplication.getInstance().adDisabled);
            assertEquals(1, PersistantStorage.getPropertyInt("currentTimePoint"));
            // Two hours is 7,200,000 ms. Allowing up to 10 s below that tolerates the time spent
            // before the first tick.
            assertTrue(ticks.last > 7190000L && ticks.last <= 7200000L);
            int count = ticks.count;
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            // 61 s of looper time must deliver at least one further tick.
            assertTrue(ticks.count > count);

            watchRewardedAd(activity);
            assertEquals(2, PersistantStorage.getPropertyInt("currentTimePoint"));
            // The second reward sets 6 hours, 21,600,000 ms, from now. It does not add to the
            // roughly 1 h 59 min still left.
            assertTrue(ticks.last > 21590000L && ticks.last <= 21600000L);
        } finally {
            // Unregistering in finally keeps this subscriber off the shared bus even when an
            // assertion fails.
            AppEvents.unregister(ticks);
        }
        // No reward offer once premium is bought.
        activity.takePremium();
        AppEvents.send(new OnRewardPremiumShowEvent());
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("reward_video_dialog"));
    }

    /**
     * Writes to the file that activity.getPreferences uses, which is named after the activity
     * class. The start time is set startedAgo ms in the past.
     */
    private static void storeReward(int point, long startedAgo) {
        RuntimeEnvironment.getApplication().getSharedPreferences("GalleryActivity", Context.MODE_PRIVATE).edit()
                .putBoolean("isRewardedPremiumExist", true)
                .putInt("currentTimePoint", point)
                .putInt("availableTimePoint", 2)
                .putLong("rewardedPremiumTimeStart", System.currentTimeMillis() - startedAgo)
                .apply();
    }

    @Test
    public void lapsedRewardExpiresAtStart() {
        for (int point : new int[] {1, -1}) {
            // Point 1 begun 3 hours ago has outrun its 2-hour grant, and point -1 started just now
            // must expire as well.
            storeReward(point, point == 1 ? TimeUnit.HOURS.toMillis(3) : 0);
            GalleryActivity activity = startWithAds();
            assertFalse(MyApplication.getInstance().adDisabled);
            assertFalse(PersistantStorage.getProperty("isRewardedPremiumExist"));
            assertTrue(banner(activity).isShown());
        }
    }

    @Test
    public void countdownFinishExpiresTheReward() {
        storeReward(1, TimeUnit.MINUTES.toMillis(119));
        start();
        assertTrue(MyApplication.getInstance().adDisabled);
        // 119 of the 120 minutes are already used, so 2 minutes of looper time passes the
        // countdown's end.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertFalse(MyApplication.getInstance().adDisabled);
        assertFalse(PersistantStorage.getProperty("isRewardedPremiumExist"));
    }
}
