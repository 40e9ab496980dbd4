/*
 * Handles the temperature dialog's back button. When TempPanel.validate accepts and stores the
 * limits, the dialog closes. Otherwise an alert with a localized message appears and the dialog
 * stays open for correction.
 */
package app.setting.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.util.key.StringKey;
import app.util.AppUtils;

public class TempSetClickListener implements View.OnClickListener {

    public final TempPanelDialog fragment;
    public final TempPanel panel;

    public TempSetClickListener(TempPanelDialog fragment, TempPanel panel) {
        this.fragment = fragment;
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        if (panel.validate()) {
            fragment.dismiss();
        } else {
            String message = AppUtils.getString(0, StringKey.com_valueTips);

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

            builder.setTitle("");
            builder.setMessage(message);

            String pos = AppUtils.getString(0, StringKey.dialog_yes);
            // The empty handler leaves the alert's default behaviour of closing on the button.
            builder.setPositiveButton(pos, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            }).create().show();
        }
    }

}
