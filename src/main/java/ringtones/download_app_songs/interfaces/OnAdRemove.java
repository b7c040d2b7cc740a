/*
 * Single callback; GalleryFragment implements it by hiding its native ad view.
 */
package ringtones.download_app_songs.interfaces;

/**
 * Implemented by screens that show ads, so that a purchase can drop them at once.
 */
public interface OnAdRemove {
    void onAdRemove();
}
