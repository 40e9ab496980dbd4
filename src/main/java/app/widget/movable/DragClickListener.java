package app.widget.movable;

import android.view.View;

import com.mitezo.uti120_mob.widgets.DragView;

/**
 * A click on an empty part of the drag view clears the marks' focus. Repeats within 600 ms are
 * dropped.
 */
public class DragClickListener extends DebouncedClickListener {

	public final DragView dragView;

	@Override
	public void onRepeatedClick(View view) {

	}

	@Override
	public void onAcceptedClick(View view) {
		this.dragView.clearItemFocus();
	}

	public DragClickListener(DragView dragView) {
		super();
		this.dragView = dragView;
	}
}
