/*
 * No-op handler that TempPanel sets on its back button before TempPanelDialog replaces it.
 */
package app.setting.dialog;

import android.view.View;

public class TempTitleClickListener implements View.OnClickListener {

    public TempTitleClickListener(TempPanel tempPanel) {}

    @Override
    public void onClick(View v) {

    }

}
