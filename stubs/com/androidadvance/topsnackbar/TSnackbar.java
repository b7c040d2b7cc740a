// Stand-in for the TSnackbar library, which is not served: a small snackbar shown at the top of
// the given view. See README.
package com.androidadvance.topsnackbar;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TSnackbar {

    public static final int LENGTH_SHORT = -1;

    private final ViewGroup parent;
    private final TextView view;
    private final int duration;
    private int actionTextColor = Color.WHITE;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new TextView(parent.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 24, 24, 24);
    }

    /** Shows in the given view when it is a ViewGroup, else in its parent. */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        return new TSnackbar(parent, text, duration);
    }

    /** Colour of the action, for snackbars that carry one. */
    public TSnackbar setActionTextColor(int color) {
        // Kept only: no action view exists here to colour, unlike the library.
        actionTextColor = color;
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        if (view.getParent() == null) {
            parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Anything but LENGTH_SHORT hides after 2750 ms, even an indefinite snackbar.
            view.postDelayed(() -> parent.removeView(view), duration == LENGTH_SHORT ? 1500 : 2750);
        }
    }
}
