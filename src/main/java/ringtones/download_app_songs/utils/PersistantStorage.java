/*
 * Static typed getters and setters over one SharedPreferences chosen by init. Every other method
 * dereferences settings, so init must run first.
 */
package ringtones.download_app_songs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import ringtones.download_app_songs.MyApplication;

/**
 * Stored app state. It is the activity's own preferences, so values read there directly (such as
 * adDisabled) are the same ones written here.
 */
public class PersistantStorage {

    // The rate request is due from this launch on.
    private static final int RATE_LAUNCH_COUNT = 3;

    private static SharedPreferences settings;

    public static void init(Activity activity) {
        // Activity.getPreferences names the file after the activity class, so an init from another
        // activity would read a different store.
        settings = activity.getPreferences(Context.MODE_PRIVATE);
    }

    public static void addProperty(String name, boolean value) {
        settings.edit().putBoolean(name, value).apply();
    }

    public static void addProperty(String name, int value) {
        settings.edit().putInt(name, value).apply();
    }

    public static void addProperty(String name, long value) {
        settings.edit().putLong(name, value).apply();
    }

    public static boolean getProperty(String name) {
        // Absent keys read as false, 0 or 0L; a key written with one type and read with another
        // throws ClassCastException.
        return settings.getBoolean(name, false);
    }

    public static int getPropertyInt(String name) {
        return settings.getInt(name, 0);
    }

    public static long getPropertyLong(String name) {
        return settings.getLong(name, 0);
    }

    public static boolean isConditionForRateDone() {
        // With a threshold of 3, launch counts of 3 and up return true and a count of 2 returns
        // false.
        return MyApplication.getInstance().launchCount >= RATE_LAUNCH_COUNT;
    }
}
