/*
 * Debounced click handler for the snapshot thumbnail. Accepted clicks go to the panel's
 * snapshotClickListener, which is read at click time and skipped when null; repeated clicks do
 * nothing.
 */
package app.camera.overlay;

import android.view.View;

import app.widget.movable.DebouncedClickListener;

public class PanelClickAdapter extends DebouncedClickListener {

    public final VideoPreviewPanel panel;

    public PanelClickAdapter(VideoPreviewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onRepeatedClick(View v) {
    }

    @Override
    public void onAcceptedClick(View v) {
        if (panel.snapshotClickListener != null) {
            panel.snapshotClickListener.onClick(v);
        }
    }
}
