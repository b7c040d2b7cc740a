/*
 * Static helpers that send named analytics events through YandexMetrica, passing parameters as a
 * JSON object string built by hand with one or two string-valued keys.
 */
package ringtones.download_app_songs.utils;

import com.yandex.metrica.YandexMetrica;

public class AppmetricaEventsHelper {

    public static void setOnAlarmEventReport(String tab) {
        YandexMetrica.reportEvent("Set On Alarm", "{\"Tab\":\"" + tab + "\"}");
    }

    public static void setOnRingtoneEventReport(String tab) {
        YandexMetrica.reportEvent("Set On Ringtone", "{\"Tab\":\"" + tab + "\"}");
    }

    public static void downloadEventReport(String tab) {
        YandexMetrica.reportEvent("Download", "{\"Tab\":\"" + tab + "\"}");
    }

    public static void favoriteEventReport(int count, int tab) {
        // Both ints are written as quoted strings; e.g. count 3 and tab 1 give {"Count":"3",
        // "Tab":"1"}.
        YandexMetrica.reportEvent("Added to Favorite", "{\"Count\":\"" + count + "\", \"Tab\":\"" + tab + "\"}");
    }

    public static void adRemoveIntentEventReport(String sku) {
        YandexMetrica.reportEvent("Ad Remove", "{\"Purchase SKU\":\"" + sku + "\"}");
    }

    //ONBOARD SCREEN
    public static void onboardEventReport(int screen) {
        YandexMetrica.reportEvent("Onboard Event Screen Set", "{\"Onboard screen\":\"" + screen + "\"}");
    }

    public static void shareEventReport() {
        // Sent with no parameters, unlike the events above.
        YandexMetrica.reportEvent("Share");
    }

    public static void loadMoreEventReport() {
        YandexMetrica.reportEvent("Load More Click");
    }
}
