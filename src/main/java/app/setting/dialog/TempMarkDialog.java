/*
 * Shows a TempMarkView as an untitled, full-screen dialog and gives it markListener, so each
 * switch change reaches the caller. The listener is copied into the view in onCreateDialog, so it
 * must be set before show. The view's no-op back listener is replaced here with RateCloseListener.
 */
package app.setting.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import com.mitezo.uti120_mob.R;

/**
 * Dialog: Temp Mark Setting Page
 * 温度拍摄标记的开启和关闭
 */
public class TempMarkDialog extends DialogFragment {

    /**
     * May be null; the mark switch listeners then still write the bean but skip the notification.
     */
    public TempMarkView.MarkChangeListener markListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //键盘不自动弹出
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Applied again on each resume, so the dialog fills the screen from the top every time it
        // comes back.
        window.setGravity(Gravity.TOP);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TempMarkView markView = new TempMarkView( getContext() );
        markView.listener = this.markListener;
        // Overrides the TempMarkNoopClickListener set in TempMarkView.createView, since a view
        // keeps only one click listener.
        markView.titleBar.backButton.setOnClickListener(new RateCloseListener(this));
        dialog.setContentView(markView.view);

        return dialog;
    }
}
