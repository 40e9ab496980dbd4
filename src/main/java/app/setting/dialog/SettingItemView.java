/*
 * One settings row built from the setting_com_item layout: a left icon, a title, and on the right
 * a value text, an edit box, a switch and a right icon. createView looks up every child view, and
 * the other methods choose which right-side control shows and read or write its value.
 * setValueEditVisible and setValueTextVisible call hideAll first, so each leaves at most one value
 * control showing and the left icon hidden.
 */
package app.setting.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.widget.movable.PageView;
import com.mitezo.uti120_mob.R;

/**
 * View -> Setting Item View
 * 组成：左图标（leftIcon）+ 选项名（title）+ 右侧内容
 * 右侧内容：文字（valueText）、输入框（valueEdit）、开关（toggle）、右图标（rightIcon）
 *
 * 左图标通过 setLeftIconVisible 控制显示
 */
public class SettingItemView extends PageView {

//region *** Fields ***
    public TextView title;
    public TextView valueText;
    public EditText valueEdit;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public Switch toggle;
//endregion

//region *** Constructor ***
    public SettingItemView(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        // Inflated with no parent, so the layout root's own layout parameters are not applied. The
        // owner supplies them when adding the view, as TempMarkView does with its 50 dp rows.
        View rootView = LayoutInflater.from(context).inflate(R.layout.setting_com_item , null);
        this.title = rootView.findViewById(R.id.txt_title);
        this.valueText = rootView.findViewById(R.id.txt_value);
        this.valueEdit = rootView.findViewById(R.id.etx_value);
        this.leftIcon = rootView.findViewById(R.id.img);
        this.rightIcon = rootView.findViewById(R.id.img_right);
        this.toggle = rootView.findViewById(R.id.swt);

        return rootView;
    }
//endregion

//region *** Methods ***

    public void setIcons(Drawable left , Drawable right) {
        leftIcon.setBackground( left );
        rightIcon.setBackground( right );
    }

    public void setValue( String str) {
        // Writes both the text and the edit box, so the value shows whichever of them is visible.
        this.valueText.setText( str );
        this.valueEdit.setText( str );
    }

    public void setLeftIconVisible( boolean isVisible ){
        // INVISIBLE rather than GONE keeps the icon's space in the row when it is hidden.
        this.leftIcon.setVisibility( isVisible?View.VISIBLE:View.INVISIBLE );
    }

    public void setValueEditVisible( boolean isVisible ){
        // Because hideAll runs first, an earlier setLeftIconVisible(true) or toggle mode is
        // undone; call setLeftIconVisible after this if the icon is wanted.
        hideAll();
        this.valueEdit.setVisibility( isVisible?View.VISIBLE:View.GONE);
    }

    public boolean isToggleOn(){
        return this.toggle.isChecked();
    }

    public String getInput(){
        // Reads only the edit box; text set through setValue also lands there, so this returns it
        // unless the user changed it.
        return this.valueEdit.getText().toString();
    }

    public void setToggleMode( boolean isToggle){
        // Touches only the value text and the switch; the edit box and the icons keep their
        // visibility.
        if ( isToggle ){
            valueText.setVisibility(View.GONE);
            toggle.setVisibility(View.VISIBLE);
        } else {
            valueText.setVisibility(View.VISIBLE);
            toggle.setVisibility(View.GONE);
        }
    }

    public void hideAll(){
        valueText.setVisibility(View.GONE);
        valueEdit.setVisibility(View.GONE);
        toggle.setVisibility(View.GONE);
        leftIcon.setVisibility( View.INVISIBLE );
    }

    public void setValueTextVisible( boolean isVisible ){
        // Same reset as in setValueEditVisible, so the left icon and switch end up hidden here
        // too.
        hideAll();
        this.valueText.setVisibility( isVisible?View.VISIBLE:View.GONE);
    }
//endregion
}
