/*
 * Makes the list single-choice: the clicked row becomes the checked entry, the list redraws, then
 * the listener, if set, gets the bean.
 */
package app.widget.movable;

import android.view.View;
import android.widget.AdapterView;

import com.mitezo.uti120_mob.beans.SelectorBean;

public class SelectorItemClickListener implements AdapterView.OnItemClickListener {

	public final SelectorList selectorList;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		SelectorBean selected = this.selectorList.adapter.beans.get(index);
		for (SelectorBean bean : this.selectorList.adapter.beans)
			bean.isCheck = selected.id == bean.id;
		this.selectorList.adapter.notifyDataSetChanged();
		if (this.selectorList.listener != null)
			this.selectorList.listener.onSelect(selected);
	}

	public SelectorItemClickListener(SelectorList selectorList) {
		super();
		this.selectorList = selectorList;
	}
}
