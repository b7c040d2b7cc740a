/*
 * Reads the shared service from MyApplication and pauses it on a matching broadcast; the service
 * itself only pauses if it is playing.
 */
package ringtones.download_app_songs.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ringtones.download_app_songs.MusicService;
import ringtones.download_app_songs.MyApplication;

/**
 * Pauses the player when the headset is unplugged (ACTION_HEADSET_PLUG with state 0).
 */
public class HeadsetPluggedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MusicService musicSrv = MyApplication.getInstance().musicSrv;
        // A missing state extra reads as -1 and pauses nothing; plugging in sends 1.
        if (intent.getIntExtra("state", -1) == 0 && musicSrv != null) {
            musicSrv.pause();
        }
    }
}
