/*
 * Toggles a tab's selection on click, ignoring clicks within 600 ms of the last accepted one.
 */
package app.widget.movable;

import android.view.View;

public class TabToggleListener extends DebouncedClickListener {

	public final Tab tab;

	@Override
	public void onAcceptedClick(View view) {
		this.tab.selected = !this.tab.selected;
		this.tab.setSelected(this.tab.selected);
	}

	public TabToggleListener(Tab tab) {
		super();
		this.tab = tab;
	}

	@Override
	public void onRepeatedClick(View view) {
	}
}
