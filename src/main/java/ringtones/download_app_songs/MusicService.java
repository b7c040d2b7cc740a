/*
 * A bound service that owns one MediaPlayer for its whole life and releases it in onDestroy.
 * MusicBinder hands clients this very instance, and getSessionId exposes the player's audio
 * session for effects to attach to. updateNotification builds the player notification from the
 * current favorites count, read through CacheHelper.
 */
package ringtones.download_app_songs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import ringtones.download_app_songs.utils.CacheHelper;

/**
 * Plays ringtones in the background and keeps the player notification.
 */
public class MusicService extends Service {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "player";

    final MediaPlayer player = new MediaPlayer();
    private final IBinder musicBind = new MusicBinder();

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    public int getSessionId() {
        return player.getAudioSessionId();
    }

    public void pause() {
        // MediaPlayer.pause is only legal while started or paused, so the call is skipped unless
        // the player is playing.
        if (player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Posts the player notification with the current number of favorites.
     */
    public void updateNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel that already exists with the same values does nothing, so this is
        // repeated on every call.
        manager.createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.favorites_count, CacheHelper.getFavorites(this).size()))
                .build();
        // The fixed id makes each call replace the previous notification rather than add another
        // one.
        manager.notify(NOTIFICATION_ID, notification);
    }
}
