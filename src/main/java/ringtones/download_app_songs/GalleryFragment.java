/*
 * Inflates the gallery layout and keeps its native ad TextView, then in onViewCreated reaches into
 * the host activity's window for views outside this fragment. The bottom panel goes to
 * BottomPanelController and the eq button posts OnEqShowEvent. While ads are on, donate_btn posts
 * OnPremiumClickEvent and AdHelper starts loading native ads. The fragment is subscribed to
 * AppEvents from onViewCreated to onDestroyView; an OnFillNativeAdsEvent fills the TextView with
 * the headline of AdHelper's native ad, and onAdRemove hides it.
 */
package ringtones.download_app_songs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtones.download_app_songs.events.OnEqShowEvent;
import ringtones.download_app_songs.events.OnFillNativeAdsEvent;
import ringtones.download_app_songs.events.OnPremiumClickEvent;
import ringtones.download_app_songs.interfaces.OnAdRemove;
import ringtones.download_app_songs.utils.AdHelper;
import ringtones.download_app_songs.utils.AppEvents;
import ringtones.download_app_songs.utils.BottomPanelController;

/**
 * The gallery screen. It wires the toolbar's premium button and the player panel, and shows a
 * native ad from AdHelper's pool while ads are on.
 */
public class GalleryFragment extends Fragment implements OnAdRemove {

    public static final String TAG = "GalleryFragment";

    private TextView nativeAdView;

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        nativeAdView = view.findViewById(R.id.native_ad);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View activityView = requireActivity().getWindow().getDecorView();
        BottomPanelController.inst().setPanel(activityView.findViewById(R.id.bottom_panel));
        activityView.findViewById(R.id.eq_button).setOnClickListener(v -> AppEvents.send(new OnEqShowEvent()));
        // Registration comes before loadNativeAds, so an OnFillNativeAdsEvent sent when the load
        // completes finds this subscriber.
        AppEvents.register(this);
        // takePremium turns donate_btn into a plain label, so it offers premium only while ads are on.
        if (!MyApplication.getInstance().adDisabled) {
            activityView.findViewById(R.id.donate_btn).setOnClickListener(
                    v -> AppEvents.send(new OnPremiumClickEvent()));
            AdHelper.getInstance().loadNativeAds(requireContext());
        }
    }

    @Override
    public void onDestroyView() {
        AppEvents.unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFillNativeAds(OnFillNativeAdsEvent event) {
        // Runs on the main thread, as the view change needs. adDisabled is checked again because
        // premium can be taken after the load started, and a null ad leaves the view as it was.
        UnifiedNativeAd ad = AdHelper.getInstance().getNativeAd();
        if (ad != null && !MyApplication.getInstance().adDisabled) {
            nativeAdView.setText(ad.getHeadline());
            nativeAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdRemove() {
        nativeAdView.setVisibility(View.GONE);
    }
}
