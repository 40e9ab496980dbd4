/*
 * Base for pages whose root view is built by createView, called from the constructor after
 * context, and in the two-argument form activity, is stored.
 */
package app.widget.movable;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class PageView {

	public View view;
	public Context context;
	public Activity activity;

	public PageView(Context context) {
		this.context = context;
		// Runs before any subclass field initializer or constructor body.
		view = createView();
	}

	public PageView(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		view = createView();
	}

	public abstract View createView();
}
