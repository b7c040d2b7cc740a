/*
 * Builds, in code rather than from a layout, a vertical list of seek bars, one per band of an
 * android.media.audiofx.Equalizer attached to the audio session given to the Builder. Each bar's
 * progress is the band level shifted so that the range minimum sits at 0. Moving a bar writes the
 * level, shifted back, into the equalizer at once. The equalizer is created and enabled in
 * onCreateView and released in onDestroyView, so each view gets its own instance, and both Builder
 * values must be set before the view is created or they stay 0.
 */
package equalizer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * An equalizer on one audio session: a seek bar, in the accent colour, for each band.
 */
public class EqualizerFragment extends Fragment {

    private int accentColor;
    private int audioSessionId;
    private Equalizer equalizer;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        equalizer = new Equalizer(0, audioSessionId);
        equalizer.setEnabled(true);
        // The range comes in millibels as {min, max}; for a range of -1500..1500 the bar max is
        // 3000 and flat (0 mB) sits at progress 1500.
        short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Touches stay in the equalizer instead of reaching the views under it.
        layout.setClickable(true);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // The anonymous listener needs an effectively final copy of the loop index.
            short thisBand = band;
            SeekBar seekBar = new SeekBar(requireContext());
            seekBar.setMax(maxLevel - minLevel);
            // Every band starts flat (0 mB).
            equalizer.setBandLevel(band, (short) 0);
            // Progress is set before the listener is attached, so this line does not call
            // setBandLevel a second time.
            seekBar.setProgress(-minLevel);
            seekBar.setProgressTintList(ColorStateList.valueOf(accentColor));
            seekBar.setThumbTintList(ColorStateList.valueOf(accentColor));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            layout.addView(seekBar);
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        equalizer.release();
        super.onDestroyView();
    }

    public static class Builder {

        private final EqualizerFragment fragment = new EqualizerFragment();

        public Builder setAccentColor(int accentColor) {
            fragment.accentColor = accentColor;
            return this;
        }

        public Builder setAudioSessionId(int audioSessionId) {
            fragment.audioSessionId = audioSessionId;
            return this;
        }

        public EqualizerFragment build() {
            return fragment;
        }
    }
}
