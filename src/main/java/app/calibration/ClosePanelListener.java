/*
 * Back-button handler for the coefficient table: an accepted click only detaches the panel's view,
 * without saving any edits.
 */
package app.calibration;

import android.view.View;

import app.util.AppUtils;
import app.widget.movable.DebouncedClickListener;

public class ClosePanelListener extends DebouncedClickListener {
    public final CalibrationTablePanel panel;

    public ClosePanelListener(CalibrationTablePanel panel) {
        this.panel=panel;
    }

    @Override
    public void onRepeatedClick(View v) {

    }

    @Override
    public void onAcceptedClick(View v) {
        AppUtils.removeFromParent(panel.view);
    }
}
