/*
 * Immutable event carrying one long, timeLeft, fixed at construction and read through getTimeLeft.
 */
package ringtones.download_app_songs.events;

public class OnFreePremiumTimerTickEvent {

    private final long timeLeft;

    public OnFreePremiumTimerTickEvent(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    public long getTimeLeft() {
        return timeLeft;
    }
}
