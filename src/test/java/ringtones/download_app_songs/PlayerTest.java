/*
 * Checks GalleryActivity's player screen. It covers the equalizer fragment and its back-stack
 * handling, favourite results that show a snackbar and refresh the player notification, and the
 * two-press exit. It also covers recreation on resume when MyApplication.needRecreate is set,
 * pausing on headset unplug, and the AppMetrica report helpers. Snackbars are detected through
 * shows(), which relies on the TSnackbar stub adding a plain TextView straight into the container.
 */
package ringtones.download_app_songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import ringtones.download_app_songs.events.OnFavResultEvent;
import ringtones.download_app_songs.receivers.HeadsetPluggedReceiver;
import ringtones.download_app_songs.utils.AppEvents;
import ringtones.download_app_songs.utils.AppmetricaEventsHelper;
import ringtones.download_app_songs.utils.CacheHelper;

public class PlayerTest extends AppTest {

    /**
     * Looks only at direct children of R.id.container and compares the full text, so a message
     * nested deeper is not found. The stub snackbar removes itself after 1500 or 2750 ms of looper
     * time, so this must be called before the looper is advanced that far.
     */
    private static boolean shows(GalleryActivity activity, int text) {
        ViewGroup container = activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(activity.getString(text))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void equalizerOpensOnceAndClosesWithBack() {
        GalleryActivity activity = startWithAds();
        activity.findViewById(R.id.eq_button).performClick();
        idle();
        Fragment equalizer = activity.getSupportFragmentManager().findFragmentByTag("equalizerFragment");
        // The equalizer's view must be attached inside eqFrame and hold inflated content.
        assertSame(activity.findViewById(R.id.eqFrame), equalizer.getView().getParent());
        assertTrue(((ViewGroup) equalizer.getView()).getChildCount() > 0);
        assertEquals(View.GONE, banner(activity).getVisibility());
        activity.findViewById(R.id.eq_button).performClick();
        idle();
        // A second click must not stack another equalizer, so only one back-stack entry remains.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        // Back pops the equalizer instead of finishing the activity.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("equalizerFragment"));
        // The banner is not asserted straight after idle(). The test waits until the banner is
        // visible again.
        waitFor(() -> banner(activity).getVisibility() == View.VISIBLE);
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.bottom_panel).getParent();
        // The bottom panel must be its parent's last child, which draws on top of its siblings.
        assertSame(activity.findViewById(R.id.bottom_panel), root.getChildAt(root.getChildCount() - 1));
    }

    @Test
    public void favoriteResultShowsSnackbarAndRefreshesNotification() throws Exception {
        File kept = File.createTempFile("ringtone", ".mp3");
        RuntimeEnvironment.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE).edit()
                .putStringSet(CacheHelper.FAVORITES, new HashSet<>(Arrays.asList(kept.getPath(), "/gone.mp3"))).apply();
        GalleryActivity activity = start();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);

        AppEvents.send(new OnFavResultEvent(false, true));
        assertFalse(shows(activity, R.string.fav_add));
        // With a false first argument, neither a snackbar nor a notification appears.
        assertEquals(0, shadowOf(notifications).size());

        AppEvents.send(new OnFavResultEvent(true, true));
        assertTrue(shows(activity, R.string.fav_add));
        AppEvents.send(new OnFavResultEvent(true, false));
        // The second argument picks the message: true gives fav_add and false gives fav_remove.
        assertTrue(shows(activity, R.string.fav_remove));
        assertEquals(activity.getString(R.string.favorites_count, 1),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void secondBackWithin1300MsLeaves() throws Exception {
        GalleryActivity activity = start();
        activity.onBackPressed();
        assertTrue(shows(activity, R.string.confirm_exit));
        // Sleeps 1400 ms of real time, past the 1300 ms window, so the next press counts as a new
        // first press and only warns again.
        Thread.sleep(1400);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // This press follows the previous one at once, inside the window, so the activity
        // finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeRecreatesWhenAsked() {
        ActivityController<GalleryActivity> controller = create();
        controller.start().resume();
        idle();
        GalleryActivity activity = controller.get();
        MyApplication.needRecreate = true;
        controller.pause().resume();
        idle();
        // The flag is consumed on resume. The old instance no longer holds the gallery fragment,
        // and the controller now returns a new activity.
        assertFalse(MyApplication.needRecreate);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(GalleryFragment.TAG));
        assertNotSame(activity, controller.get());
    }

    @Test
    public void headsetUnplugPausesWhileResumed() {
        ActivityController<GalleryActivity> controller = create();
        controller.start().resume();
        idle();
        // Marks the shadow player as playing, since no real media is loaded.
        shadowOf(service.player).setState(ShadowMediaPlayer.State.STARTED);
        // A state extra of 0 is the headset-unplugged broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertFalse(service.player.isPlaying());

        controller.pause();
        // Pausing must unregister the headset receiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof HeadsetPluggedReceiver));
    }

    @Test
    public void analyticsEventsReportToAppMetrica() {
        // Makes no assertions: it passes as long as every report helper runs without throwing once
        // the app has started.
        start();
        AppmetricaEventsHelper.setOnAlarmEventReport("tab");
        AppmetricaEventsHelper.setOnRingtoneEventReport("tab");
        AppmetricaEventsHelper.downloadEventReport("tab");
        AppmetricaEventsHelper.favoriteEventReport(3, 1);
        AppmetricaEventsHelper.adRemoveIntentEventReport("sku");
        AppmetricaEventsHelper.onboardEventReport(2);
        AppmetricaEventsHelper.shareEventReport();
        AppmetricaEventsHelper.loadMoreEventReport();
    }
}
