/*
 * Passes each selection on to whatever selectListener the TempUnitView holds at the moment of the
 * call. A listener set after this object is built is therefore still used. With no listener set,
 * the selection is dropped.
 */
package app.setting.dialog;

import com.mitezo.uti120_mob.beans.SelectorBean;

import app.widget.movable.SelectorList;

/**
 * Listener: 将选择结果转发给 TempUnitView 的 selectListener
 */
public class SelectorForwardListener implements SelectorList.OnSelectListener {

    public final TempUnitView unitView;

    public SelectorForwardListener(TempUnitView unitView) {
        this.unitView = unitView;
    }

    @Override
    public void onSelect(SelectorBean mSelectorBean) {

         if ( this.unitView.selectListener != null ){
            this.unitView.selectListener.onSelect( mSelectorBean );
         }
    }
}
