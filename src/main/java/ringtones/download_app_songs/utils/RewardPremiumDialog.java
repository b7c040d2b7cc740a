/*
 * Starts loading a rewarded premium ad through AdHelper as soon as the view is created, enables
 * the watch button when the load succeeds, and shows the ad when the button is tapped. Earning the
 * reward advances the stored premium time point, stamps the start time, announces
 * OnFreePremiumActivatedEvent and dismisses the dialog. On dismissal, a dialog opened with
 * showAdsAfterClose hands control back to AdHelper's interstitial.
 */
package ringtones.download_app_songs.utils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ringtones.download_app_songs.R;
import ringtones.download_app_songs.events.OnFreePremiumActivatedEvent;

/**
 * Offers a rewarded ad that earns a time of premium: 2 h, then 6 h, then 24 h while rewards
 * follow each other.
 */
public class RewardPremiumDialog extends DialogFragment {

    /**
     * Highest time point; availableTimePoint never goes above it.
     */
    private static final int LAST_TIME_POINT = 3;

    private final boolean showAdsAfterClose;

    public RewardPremiumDialog(boolean showAdsAfterClose) {
        this.showAdsAfterClose = showAdsAfterClose;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reward_premium_dialog, container, false);
        View watchButton = view.findViewById(R.id.watch_button);
        AdHelper.getInstance().createAndLoadRewardedPremiumAd(requireActivity(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                watchButton.setEnabled(true);
            }
        });
        watchButton.setOnClickListener(v -> AdHelper.getInstance().showRewardedPremiumAd(requireActivity(),
                new RewardedAdCallback() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        earnReward();
                    }
                }));
        return view;
    }

    private void earnReward() {
        // A reward while another runs takes the next point; after expiry it starts at point 1.
        int point = PersistantStorage.getProperty("isRewardedPremiumExist")
                ? PersistantStorage.getPropertyInt("availableTimePoint") : 1;
        PersistantStorage.addProperty("isRewardedPremiumExist", true);
        PersistantStorage.addProperty("currentTimePoint", point);
        // Traced: a first reward gives current 1 and available 2. A second while it runs gives
        // current 2 and available 3. A third and any later one give current 3 and available min(4,
        // 3) = 3.
        PersistantStorage.addProperty("availableTimePoint", Math.min(point + 1, LAST_TIME_POINT));
        // The start time is reset with every reward, including one earned while a period runs.
        PersistantStorage.addProperty("rewardedPremiumTimeStart", System.currentTimeMillis());
        AppEvents.send(new OnFreePremiumActivatedEvent());
        // Dismissing fires onDismiss, so a reward earned from a dialog that stood in for an
        // interstitial still leads to that interstitial.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Opened in place of an interstitial: that interstitial is shown now.
        if (showAdsAfterClose) {
            // Cleared before the call; AdsTest shows that no interstitial appears while this
            // dialog is open.
            AdHelper.getInstance().rewardPremiumDialogIsShown = false;
            AdHelper.getInstance().showInterstitialAd();
        }
    }
}
