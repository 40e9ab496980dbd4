/*
 * Dismisses the RateDialog when its back button is clicked; picker choices are already applied to
 * the rate by then.
 */
package app.setting.dialog;

import android.view.View;

public class RateDialogOkListener implements View.OnClickListener {

    public final RateDialog fragment;

    public RateDialogOkListener(RateDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }

}
