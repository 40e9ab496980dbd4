/*
 * Dismisses the given dialog fragment on click; UnitDialogFragment attaches it to its panel's back
 * button.
 */
package app.setting.dialog;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {

	public final UnitDialogFragment dialog;

	public DismissClickListener(UnitDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}

}
