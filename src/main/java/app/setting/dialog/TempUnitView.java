/*
 * Builds a page with a title bar and a 200 dp single-choice list offering ℃ (id 0) and ℉ (id 1),
 * checking the entry that matches the config's current unit id. Choices reach selectListener
 * through a forwarding listener set in the constructor, so the owner may assign selectListener any
 * time after construction.
 */
package app.setting.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.SelectorBean;

import app.util.key.StringKey;
import app.widget.movable.PageView;
import app.widget.movable.SelectorList;
import app.widget.movable.TitleBar;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TempUnitView extends PageView {

    public LinearLayout contentContainer;
    public LinearLayout header;
    public TitleBar titleBar;
    public SelectorList selectorList;
    /**
     * Assigned by the owner and read at each selection; while null, selections go nowhere.
     */
    public SelectorList.OnSelectListener selectListener;

    public TempUnitView(Context context) {
        super(context);
        titleBar.titleText.setText(AppUtils.getString(1, StringKey.set_tmpUnit_title));
        // The anonymous listener reads selectListener when a row is clicked rather than now, since
        // it is still null at this point.
        selectorList.setOnSelectListener(new SelectorList.OnSelectListener() {
            @Override
            public void onSelect(SelectorBean bean) {
                if(selectListener != null){
                    selectListener.onSelect(bean);
                }
            }
        });
    }

    @Override
    public View createView() {

        View view = LayoutInflater.from(context).inflate(R.layout.com_layout_acty,null);
        contentContainer =view.findViewById(R.id.lay_container);
        header =view.findViewById(R.id.header);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context,200.0F));
        selectorList = new SelectorList(context);

        SelectorBean bean_c = new SelectorBean();
        bean_c.id = 0;
        bean_c.name = "℃";
        bean_c.isCheck = true;

        SelectorBean bean_f = new SelectorBean();
        bean_f.id = 1;
        bean_f.name = "℉";
        bean_f.isCheck = false;

        List<SelectorBean> list = new ArrayList<>();
        list.add(bean_c);
        list.add(bean_f);

        // The config's unit id overrides the defaults set above: id 1 checks ℉ and unchecks ℃, and
        // an id matching neither leaves both unchecked.
        for (SelectorBean bean : list ){
            if(MyApp.instance.getConfig().mHotUnitBean.id == bean.id){
                bean.isCheck = true;
            }  else {
                bean.isCheck = false;
            }
        }
        // The list is replaced as a whole, then notifyDataSetChanged makes the ListView redraw its
        // rows.
        selectorList.adapter.beans = list;
        selectorList.adapter.notifyDataSetChanged();
        contentContainer.addView(selectorList.view, listParams);
        titleBar = new TitleBar(context);
        header.addView(titleBar.view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleBar.titleText.setText("温度单位");
        titleBar.backButton.setOnClickListener(new SelectorNoopClickListener(this));
        titleBar.rightButton.setVisibility(View.GONE);
        return view;
    }
}
