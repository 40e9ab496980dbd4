/*
 * Dismisses the given TempMarkDialog fragment when the view it is attached to is clicked.
 */
package app.setting.dialog;

import android.view.View;

public class RateCloseListener implements View.OnClickListener {

    public final TempMarkDialog fragment;

    public RateCloseListener(TempMarkDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }

}
