/*
 * Relays selections from the language list to its panel. It records the bean in panel.selected
 * first, then passes it to panel.listener when one is set.
 */
package app.setting.dialog;

import app.widget.movable.SelectorList;
import com.mitezo.uti120_mob.beans.SelectorBean;

public class LangSelectForwarder implements SelectorList.OnSelectListener {

    public final LangSelectPanel panel;

    public LangSelectForwarder(LangSelectPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onSelect(SelectorBean bean) {
        panel.selected = bean;
        if (null != panel.listener)
            panel.listener.onSelect(bean);
    }

}
