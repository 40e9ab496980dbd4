/*
 * No-op click handler that DistantPanel places on its back button until DistanceDialog replaces
 * it.
 */
package app.setting.dialog;

import android.view.View;

public class DistantPanelClickListener implements View.OnClickListener {

    public DistantPanelClickListener(DistantPanel distantPanel) {}

    @Override
    public void onClick(View view) {

    }

}
