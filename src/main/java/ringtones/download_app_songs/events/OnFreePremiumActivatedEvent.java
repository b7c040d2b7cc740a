/*
 * Empty event RewardPremiumDialog sends once a reward starts premium.
 */
package ringtones.download_app_songs.events;

public class OnFreePremiumActivatedEvent {
}
