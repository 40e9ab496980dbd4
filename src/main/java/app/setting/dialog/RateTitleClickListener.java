/*
 * No-op handler that RatePanel sets on its back button before RateDialog replaces it.
 */
package app.setting.dialog;

import android.view.View;

public class RateTitleClickListener implements View.OnClickListener {

    public RateTitleClickListener(RatePanel ratePanel) {}

    @Override
    public void onClick(View v) {

    }

}
