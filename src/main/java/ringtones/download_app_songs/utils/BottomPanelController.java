/*
 * Lazily created singleton that holds at most one panel view; setPanel replaces it, and toFront
 * does nothing until a panel is set.
 */
package ringtones.download_app_songs.utils;

import android.view.View;

/**
 * Keeps the player's bottom panel, so that it can be brought back over other views.
 */
public class BottomPanelController {

    private static BottomPanelController instance;
    private View panel;

    public static BottomPanelController inst() {
        if (instance == null) {
            instance = new BottomPanelController();
        }
        return instance;
    }

    public void setPanel(View panel) {
        this.panel = panel;
    }

    public void toFront() {
        if (panel != null) {
            panel.bringToFront();
        }
    }
}
