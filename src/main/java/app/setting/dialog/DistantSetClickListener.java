/*
 * Handles the distance dialog's back button. When panel.validate stores the typed distance, the
 * dialog closes. Otherwise a toast and an alert report the failure, and the dialog stays open for
 * correction.
 */
package app.setting.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.mitezo.uti120_mob.MyApp;
import app.util.AppUtils;

public class DistantSetClickListener implements View.OnClickListener {

    public final DistanceDialog fragment;
    public final DistantPanel panel;

    public DistantSetClickListener(DistanceDialog fragment, DistantPanel panel) {
        this.fragment = fragment;
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        if (panel.validate()) {
            fragment.dismiss();

        } else {
            AppUtils.showToast(fragment.getContext(), "设置错误。请检查！(Set Failed，please check!)");

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

            builder.setTitle("温馨提示:");
            builder.setMessage("设置错误。请检查！(Set Failed，please check!)");
            // The empty handler keeps the alert's default behaviour of closing when the button is
            // tapped.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            }).create().show();
        }

        // Runs on both outcomes. After a failed parse, the callback therefore receives the
        // previous refDistant, which validate left untouched.
        if (null != fragment.callback) {
            float value = MyApp.instance.getConfig().refDistant;
            fragment.callback.onValueChanged(value);
        }
    }

}
