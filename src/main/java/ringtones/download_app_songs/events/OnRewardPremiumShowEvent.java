/*
 * Immutable event with one flag. The no-argument constructor sets it to false, so an interstitial
 * follows the dialog only when a caller passes true.
 */
package ringtones.download_app_songs.events;

public class OnRewardPremiumShowEvent {

    /**
     * True when the reward dialog stands in for an interstitial, which is shown once it closes.
     */
    private final boolean showAdsAfterClose;

    public OnRewardPremiumShowEvent() {
        this(false);
    }

    public OnRewardPremiumShowEvent(boolean showAdsAfterClose) {
        this.showAdsAfterClose = showAdsAfterClose;
    }

    public boolean isShowAdsAfterClose() {
        return showAdsAfterClose;
    }
}
