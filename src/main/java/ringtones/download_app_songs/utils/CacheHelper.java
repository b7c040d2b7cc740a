/*
 * Stores the favorite paths as a string set under "favorites" in the "cache" preferences.
 */
package ringtones.download_app_songs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the paths of the ringtone files marked as favorites.
 */
public class CacheHelper {

    public static final String FAVORITES = "favorites";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static Set<String> getFavorites(Context context) {
        // The stored set is copied because a set returned by SharedPreferences must not be
        // modified; when nothing is stored, an empty set comes back.
        return new HashSet<>(preferences(context).getStringSet(FAVORITES, new HashSet<>()));
    }

    /**
     * Drops the favorites whose file is gone.
     */
    public static void checkFavorites(Context context) {
        Set<String> favorites = getFavorites(context);
        // Writes only when removeIf dropped at least one path.
        if (favorites.removeIf(path -> !new File(path).exists())) {
            preferences(context).edit().putStringSet(FAVORITES, favorites).apply();
        }
    }
}
