package app.camera.overlay;

import android.view.View;

/**
 * Click handler that adds a fixed step to the BrowserView X position.
 */
public class IncrementXListener implements View.OnClickListener {

    public final BrowserView pad;

    public IncrementXListener(BrowserView view) {
        this.pad = view;
    }

    @Override
    public void onClick(View v) {
        // The step is 5 units, with no clamping.
        pad.posX += 5;
        // The listener is called after the change, so it gets the updated X and Y together.
        BrowserView.BrowserListener listener = pad.listener;
        if (listener != null) {
            listener.onPositionChanged(pad.posX, pad.posY);
        }
    }
}
