/*
 * Immutable event with two flags, ok and favorite, fixed at construction and only read afterwards.
 */
package ringtones.download_app_songs.events;

public class OnFavResultEvent {

    private final boolean ok;
    private final boolean favorite;

    public OnFavResultEvent(boolean isOk, boolean isFavorite) {
        this.ok = isOk;
        this.favorite = isFavorite;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
