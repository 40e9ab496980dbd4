/*
 * Adapter over a public list of SelectorBean; owners may replace beans and must call
 * notifyDataSetChanged to refresh.
 */
package app.widget.movable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.SelectorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 将 SelectorBean 列表绑定到带勾选框的列表项
 */
public class SelectorAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Starts empty, so no rows show until beans are assigned.
	 */
	public List<SelectorBean> beans = new ArrayList<>();

	public SelectorAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.beans.size();
	}

	@Override
	public Object getItem(int index) {
		return this.beans.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {
		SelectorBean bean = this.beans.get(index);
		ViewHolder viewHolder;
		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row is
		// first inflated.
		if (view == null) {
			view = LayoutInflater.from(this.context).inflate(R.layout.seletor_list_item,null);
			viewHolder = new ViewHolder() ;
			viewHolder.checkBox = view.findViewById(R.id.cb);
			viewHolder.titleView = view.findViewById(R.id.txt_title);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.titleView.setText(bean.name);
		// The checkbox only reflects isCheck; SelectorItemClickListener changes the beans and
		// triggers the redraw.
		viewHolder.checkBox.setChecked(bean.isCheck);
		return view;
	}

	public class ViewHolder {
		public CheckBox checkBox;
		public TextView titleView;
	}
}
