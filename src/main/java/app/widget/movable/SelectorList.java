/*
 * A page holding a divider-less ListView that fills its LinearLayout root, backed by a
 * SelectorAdapter and an item click handler.
 */
package app.widget.movable;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mitezo.uti120_mob.beans.SelectorBean;

/**
 * 单选列表
 */
public class SelectorList extends PageView {

	public SelectorAdapter adapter;
	/**
	 * Holds one listener; setOnSelectListener replaces it.
	 */
	public OnSelectListener listener;
	public ListView listView;

	public SelectorList(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		LinearLayout root = new LinearLayout(this.context);
		this.listView = new ListView(this.context);
		this.listView.setDividerHeight(0);
		// -1 is MATCH_PARENT for both width and height.
		root.addView(this.listView, -1, -1);
		// The adapter exists once the constructor returns, so callers can fill adapter.beans
		// directly.
		this.adapter = new SelectorAdapter(this.context);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new SelectorItemClickListener(this));
		return root;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	public interface OnSelectListener {
		void onSelect(SelectorBean value);
	}

}
