/*
 * Dismisses its SelectorDialog when clicked; SelectorDialog puts it on its title bar's back
 * button.
 */
package app.setting.dialog;

import android.view.View;

public class SelectorCloseClickListener implements View.OnClickListener {

    public final SelectorDialog dialog;

    public SelectorCloseClickListener(SelectorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
