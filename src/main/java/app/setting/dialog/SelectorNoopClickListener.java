/*
 * Click listener that does nothing; the TempUnitView passed in is neither stored nor used.
 */
package app.setting.dialog;

import android.view.View;

/**
 * Void listener.
 */
public class SelectorNoopClickListener implements View.OnClickListener {
    public SelectorNoopClickListener(TempUnitView unitView) {
    }

    @Override
    public void onClick(View view) {
    }
}
