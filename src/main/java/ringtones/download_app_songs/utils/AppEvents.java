/*
 * Static wrapper over EventBus's default instance, so every caller shares one bus.
 */
package ringtones.download_app_songs.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: screens register here and events are sent to every subscriber.
 */
public class AppEvents {

    public static void register(Object subscriber) {
        // EventBus throws when an object registers twice, so a repeated register call here is
        // ignored instead.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void send(Object event) {
        EventBus.getDefault().post(event);
    }
}
