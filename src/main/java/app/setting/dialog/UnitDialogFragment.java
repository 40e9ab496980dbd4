package app.setting.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import app.widget.movable.SelectorList;

public class UnitDialogFragment extends b.h.a.c_2 {

	public SelectorList.OnSelectListener selectListener;

	public UnitDialogFragment() {
		super();
	}

	@Override
	public void A() {
		F = true;
		Window window = this.f0.getWindow();
		// -1 is MATCH_PARENT, so the dialog window fills the screen and is anchored to the top.
		window.setLayout(-1, -1);
		window.setGravity(Gravity.TOP);
	}

	@Override
	public Dialog f(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(this.g(), com.mitezo.uti120_mob.R.style.AppTheme_NoActionBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		SelectDialogView dialogView = new SelectDialogView(k());
		dialogView.titleBar.backButton.setOnClickListener(new DismissClickListener(this));
		// The listener is copied when the dialog is built. Set selectListener before that, because
		// later changes do not reach the view.
		dialogView.listener = selectListener;
		dialog.setContentView(dialogView.view);
		return dialog;
	}

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		this.g().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
