/*
 * A tab item inflated from a layout; a click, debounced by TabToggleListener, toggles its
 * selection. setSelected swaps the top icon between the selected and unselected drawables and
 * tells the TabListener. setIcons only stores the drawables, so they show at the next setSelected.
 */
package app.widget.movable;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitezo.uti120_mob.R;

public class Tab {

	public View view;
	public int tabIndex;
	public Drawable selectedIcon;
	public Drawable unselectedIcon;
	public boolean selected;
	public Context context;
	public ImageView icon;
	public ImageView topIcon;
	public TabListener listener;


	public Tab(Context context) {
		this.context = context;
		View tabView = LayoutInflater.from(this.context).inflate(R.layout.com_tab_item,null);
		this.view = tabView;
		this.icon = this.view.findViewById(R.id.img);
		this.topIcon = this.view.findViewById(R.id.img_top);
		TextView text = this.view.findViewById(R.id.text);
		this.view.setOnClickListener(new TabToggleListener(this));
	}

	/**
	 * Sets the main icon's background, not the top icon's; null leaves it unchanged.
	 */
	public void setIcon(Drawable icon) {
		if (icon != null)
			this.icon.setBackground(icon);
	}

	public void setIcons(Drawable unselected, Drawable selected) {
		this.unselectedIcon = unselected;
		this.selectedIcon = selected;
		// Null drawables are replaced with defaults: an empty ColorDrawable and the shap_trans
		// drawable.
		if (this.unselectedIcon == null)
			this.unselectedIcon = new ColorDrawable();
		if (this.selectedIcon == null)
			this.selectedIcon = this.context.getDrawable(R.drawable.shap_trans);
	}

	/**
	 * The listener is notified on every call, even when the state did not change.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		if (this.selected) {
			if (this.selectedIcon != null)
				this.topIcon.setBackground(this.selectedIcon);
			if (this.listener != null)
				this.listener.onSelected();
		} else {
			if (this.unselectedIcon != null)
				this.topIcon.setBackground(this.unselectedIcon);
			if (this.listener != null)
				this.listener.onDeselected();
		}
	}

	public interface TabListener {

		void onSelected();

		void onDeselected();
	}
}
