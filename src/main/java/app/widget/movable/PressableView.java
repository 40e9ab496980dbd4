/*
 * A focusable view that mirrors its focus as its pressed state.
 */
package app.widget.movable;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * 获得焦点时显示为按下状态
 */
public class PressableView extends View {

	public PressableView(Context context) {
		super(context);
		this.setFocusable(true);
	}

	@Override
	public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Losing focus clears pressed only if it is set; gaining focus always sets it.
		if (!gainFocus) {
			if (!this.isPressed())
				return;
			gainFocus = false;
		} else {
			gainFocus = true;
		}
		this.setPressed(gainFocus);
	}
}
