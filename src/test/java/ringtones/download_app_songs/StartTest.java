/*
 * Checks the first launches of GalleryActivity: the layout, the started and bound MusicService,
 * the gallery fragment, and the launch counter in the activity's preferences. It also checks the
 * premium offer, which appears from the second launch onward but then only after two days have
 * passed, with show_rate_now set in between.
 */
package ringtones.download_app_songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ringtones.download_app_songs.utils.PersistantStorage;

public class StartTest extends AppTest {

    @Test
    public void startShowsLayoutBindsServiceAndShowsGallery() {
        GalleryActivity activity = start();

        assertNotNull(activity.findViewById(R.id.toolbar_top));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().anyMatch(
                intent -> new ComponentName(activity, MusicService.class).equals(intent.getComponent())));
        // The test's service must be the same instance that MyApplication holds.
        assertSame(service, MyApplication.getInstance().musicSrv);
        assertSame(activity.findViewById(R.id.container),
                activity.getSupportFragmentManager().findFragmentByTag(GalleryFragment.TAG).getView().getParent());
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("launchCount", 0));
        // No premium offer on the first launch.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void premiumOfferFromSecondLaunchAtMostEveryTwoDays() {
        start();
        GalleryActivity second = start();
        assertEquals(2, second.getPreferences(Context.MODE_PRIVATE).getInt("launchCount", 0));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertFalse(PersistantStorage.getProperty("show_rate_now"));
        offer.dismiss();

        GalleryActivity third = start();
        // Within two days no new offer appears, and show_rate_now is set instead.
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertTrue(PersistantStorage.getProperty("show_rate_now"));

        third.getPreferences(Context.MODE_PRIVATE).edit()
                .putLong("donateDialogLastShown", System.currentTimeMillis() - 172800000L).apply();
        start();
        assertNotSame(offer, ShadowDialog.getLatestDialog());
    }
}
