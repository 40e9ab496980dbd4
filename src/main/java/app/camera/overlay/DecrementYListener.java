package app.camera.overlay;

import android.view.View;

import app.main.ui.overlay.OverlayPanel;
import app.thermal.core.view.listener.BrowserListener;

/**
 * Click handler that moves the blend panel's pad position up or down by a fixed step.
 */
public class DecrementYListener implements View.OnClickListener {

    public final OverlayPanel pad;

    public DecrementYListener(OverlayPanel view) {
        this.pad = view;
    }

    @Override
    public void onClick(View v) {
        // The step is 5 units, with no clamping, so repeated clicks can push posY past any bound.
        pad.posY -= 5;
        // The listener is called after the change, so it gets the updated X and Y together.
        BrowserListener listener = pad.listener;
        if (listener != null) {
            listener.pointChanged(pad.posX, pad.posY);
        }
    }
}
