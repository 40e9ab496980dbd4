/*
 * Builds the language page: a header title bar above a 200dp SelectorList offering two fixed
 * entries. The entry whose id matches the config's mLangBean id is checked. Selections from the
 * list go through LangSelectForwarder, which stores them in selected and forwards them to
 * listener.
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

public class LangSelectPanel extends PageView {

    public TitleBar titleBar;
    public LinearLayout container;
    public SelectorList langPicker;
    public LinearLayout header;

    /**
     * Last bean picked in the list; null until the first selection.
     */
    public SelectorBean selected;
    /**
     * Optional outside listener that receives each selection after selected is updated.
     */
    public SelectorList.OnSelectListener listener;

    public LangSelectPanel(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.com_layout_acty, null);
        container = view.findViewById(R.id.lay_container);
        header = view.findViewById(R.id.header);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 200));

        langPicker = new SelectorList(context);
        List<SelectorBean> data = new ArrayList<>();

        SelectorBean item1 = new SelectorBean();
        item1.id = 0;
        item1.name = "中文";
        item1.isCheck = true;

        SelectorBean item2 = new SelectorBean();
        // Ids 0 and 2 are what the loop below compares against mLangBean.id.
        item2.id = 2;
        item2.name = "English";
        item2.isCheck = false;

        data.add(item1);
        data.add(item2);

        // Mark the language currently in use
        for (SelectorBean bean : data) {
            if (MyApp.instance.getConfig().mLangBean.id == bean.id){
                bean.isCheck = true;
            } else {
                bean.isCheck = false;
            }
        }

        // The adapter's list is replaced directly, so notifyDataSetChanged is needed for the list
        // to redraw.
        langPicker.adapter.beans = data;
        langPicker.adapter.notifyDataSetChanged();

        container.addView(langPicker.view, lp);

        titleBar = new TitleBar(context);
        header.addView(titleBar.view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        titleBar.titleText.setText(AppUtils.getString(1, StringKey.set_lang_title));
        // Placeholder back handler that does nothing.
        titleBar.backButton.setOnClickListener(new LangTitleClickListener(this));
        titleBar.rightButton.setVisibility(View.GONE);
        langPicker.listener = new LangSelectForwarder(this);

        return view;
    }

}
