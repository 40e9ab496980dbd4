/*
 * Shows a LangSelectPanel as a title-less, full-screen dialog pinned to the top, closable by back
 * press, outside touch or the panel's back button. selectListener is copied into the panel when
 * the dialog is created.
 */
package app.setting.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.widget.movable.SelectorList;

public class UnitDialogFragment extends androidx.fragment.app.DialogFragment {

	/**
	 * Must be set before the dialog is created; a fragment recreated by the system through the
	 * no-argument constructor has it null.
	 */
	public SelectorList.OnSelectListener selectListener;

	public UnitDialogFragment() {
		super();
	}

	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		// MATCH_PARENT both ways, so the dialog window fills the screen and is anchored to the top.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setGravity(Gravity.TOP);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), com.mitezo.uti120_mob.R.style.AppTheme_NoActionBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		LangSelectPanel dialogView = new LangSelectPanel(getContext());
		dialogView.titleBar.backButton.setOnClickListener(new DismissClickListener(this));
		dialogView.listener = selectListener;
		dialog.setContentView(dialogView.view);
		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Applies to the host activity's window, keeping the soft keyboard hidden there.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
