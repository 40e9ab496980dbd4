/*
 * Shows the distance setting as a full-screen, cancellable dialog fragment pinned to the top of
 * the screen. onCreateDialog builds a DistantPanel and hands its title-bar back button to
 * DistantSetClickListener. That listener saves the typed distance, closes the dialog when the
 * value parses, and reports the stored distance through callback.
 */
package app.setting.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mitezo.uti120_mob.R;

public class DistanceDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Set by the caller before showing. DistantSetClickListener reads it after every back-button
     * click; when it is null, no notification is sent.
     */
    public DistantPanel.DistantPanelCallback callback;

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // MATCH_PARENT for both width and height, so the window fills the screen, pinned to the top.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.TOP);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Acts on the host activity's window rather than the dialog's, keeping the soft keyboard
        // hidden when that window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        DistantPanel panel = new DistantPanel(getContext());
        // Replaces the listener that DistantPanel.createView attached, so the back button now
        // validates and saves instead of doing nothing.
        panel.titleBar.backButton.setOnClickListener(new DistantSetClickListener(this, panel));
        dialog.setContentView(panel.view);
        return dialog;
    }

}
