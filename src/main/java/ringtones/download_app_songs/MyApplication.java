/*
 * Holds the state the screens share, reached through getInstance, which returns null until
 * onCreate has run. onCreate activates AppMetrica with the key from resources and starts
 * AppOpenManager. setLocale applies the stored language to the resources of a given context.
 */
package ringtones.download_app_songs;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Locale;

import ringtones.download_app_songs.utils.AppOpenManager;

public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Set when the activity must be rebuilt, e.g. after a language change; GalleryActivity
     * recreates itself on its next resume.
     */
    public static boolean needRecreate = false;

    // Bound player service; null until GalleryActivity's connection is made.
    public MusicService musicSrv;
    /**
     * Compared with 3 in PersistantStorage.isConditionForRateDone.
     */
    public int launchCount;
    /**
     * When true, GalleryFragment skips its premium button and native ads, and AppOpenManager
     * neither shows nor loads anything.
     */
    public boolean adDisabled;
    public boolean showcaseActive;
    public AppOpenManager appOpenManager;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppOpenManager is built, because its onStart reads
        // MyApplication.getInstance().
        instance = this;
        YandexMetrica.activate(this,
                YandexMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key)).build());
        appOpenManager = new AppOpenManager(this);
    }

    /**
     * Applies the language chosen in the settings ("language"), or the device's, to the context.
     */
    public static void setLocale(Context context) {
        String language = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("language", Locale.getDefault().getLanguage());
        Locale locale = new Locale(language);
        // Both the JVM default locale and the context's resource configuration are switched; a
        // stored language with no matching resources falls back to the default strings.
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * True while a feature showcase covers the screen; the banner stays hidden then.
     */
    public boolean showcaseIsActive() {
        return showcaseActive;
    }
}
