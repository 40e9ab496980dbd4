package app.camera.overlay;

import android.view.View;

import app.main.ui.overlay.OverlayPanel;
import app.thermal.core.view.listener.BrowserListener;

/**
 * Click handler that subtracts a fixed step from the blend panel's pad X position.
 */
public class DecrementXListener implements View.OnClickListener {

    public final OverlayPanel pad;

    public DecrementXListener(OverlayPanel view) {
        this.pad = view;
    }

    @Override
    public void onClick(View v) {
        // The step is 5 units, with no clamping, so posX can go negative.
        pad.posX -= 5;
        // The listener is called after the change, so it gets the updated X and Y together.
        BrowserListener listener = pad.listener;
        if (listener != null) {
            listener.pointChanged(pad.posX, pad.posY);
        }
    }
}
