package app.camera.overlay;

import android.view.View;

/**
 * Click handler that adds a fixed step to the BrowserView Y position.
 */
public class IncrementYListener implements View.OnClickListener {

    public final BrowserView pad;

    public IncrementYListener(BrowserView view) {
        this.pad = view;
    }

    @Override
    public void onClick(View v) {
        // The step is 5 units, with no clamping, so repeated clicks can push posY past any bound.
        pad.posY += 5;
        // The listener is called after the change, so it gets the updated X and Y together.
        BrowserView.BrowserListener listener = pad.listener;
        if (listener != null) {
            listener.onPositionChanged(pad.posX, pad.posY);
        }
    }
}
