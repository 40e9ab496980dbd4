package app.camera.overlay;

import android.view.View;

import app.main.ui.overlay.OverlayPanel;
import app.thermal.core.view.listener.BrowserListener;

/**
 * Click handler that adds a fixed step to the blend panel's pad Y position.
 */
public class IncrementYListener implements View.OnClickListener {

    public final OverlayPanel pad;

    public IncrementYListener(OverlayPanel view) {
        this.pad = view;
    }

    @Override
    public void onClick(View v) {
        // The step is 5 units, with no clamping, so repeated clicks can push posY past any bound.
        pad.posY += 5;
        // The listener is called after the change, so it gets the updated X and Y together.
        BrowserListener listener = pad.listener;
        if (listener != null) {
            listener.pointChanged(pad.posX, pad.posY);
        }
    }
}
