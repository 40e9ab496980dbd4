/*
 * Routes each click to onAcceptedClick if more than debounceMillis have passed since the last
 * accepted click, otherwise to onRepeatedClick.
 */
package app.widget.movable;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

	public long debounceMillis = 600;
	public long lastClickTime;

	public DebouncedClickListener() {
	}

	public DebouncedClickListener(long debounceMillis) {
		this.debounceMillis = debounceMillis;
	}

	public abstract void onRepeatedClick(View view);

	public abstract void onAcceptedClick(View view);

	@Override
	public void onClick(View view) {
		// 获取当前时间戳
		long now = System.currentTimeMillis();
		// 检查是否可以点击
		if (now - lastClickTime > debounceMillis) {
			this.onAcceptedClick(view);
			// Only accepted clicks reset the timer: with 600 ms, clicks at 1000, 1500 and 1601 are
			// accepted, repeated, accepted.
			lastClickTime = now;
		} else {
			this.onRepeatedClick(view);
		}
	}

}
