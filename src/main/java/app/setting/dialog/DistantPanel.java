/*
 * Builds the distance page: a title bar in the header and one 50dp editable row seeded from the
 * config's refDistant. createView runs inside the base constructor, and the constructor then
 * overwrites the fixed texts with localized strings. validate is the only path that writes the
 * typed value back to the config.
 */
package app.setting.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;

import app.util.key.StringKey;
import app.widget.movable.PageView;
import app.widget.movable.TitleBar;
import app.util.AppUtils;

public class DistantPanel extends PageView {

    public TitleBar titleBar;
    public LinearLayout container;
    public LinearLayout header;
    /**
     * Number-only row whose edit field holds the distance text that validate parses.
     */
    public SettingItemView distanceItem;

    public DistantPanel(Context context) {
        // titleBar and distanceItem are only assigned in createView, so the base constructor must
        // already have built the view.
        super(context);
        titleBar.titleText.setText(AppUtils.getString(1, StringKey.set_sendDistant));
        distanceItem.title.setText(AppUtils.getString(1, StringKey.set_sendDistant_title));
        // Overwrites the integer shown by createView with the full float text, so a stored 1.5
        // first appears as "1" and then as "1.5".
        distanceItem.setValue(MyApp.instance.getConfig().refDistant + "");
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.com_layout_acty, null);
        container = view.findViewById(R.id.lay_container);
        header = view.findViewById(R.id.header);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 50));

        distanceItem = new SettingItemView(context);
        distanceItem.title.setText("测温距离(米)");
        float value = MyApp.instance.getConfig().refDistant;
        // Cast to int for the first display; 2.7 shows as "2" until the constructor replaces it.
        distanceItem.setValue((int) value + "");
        // Allows decimal input such as 2.5, but not a sign.
        distanceItem.valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        distanceItem.setLeftIconVisible(false);
        distanceItem.setValueEditVisible(true);
        container.addView(distanceItem.view, lp);

        titleBar = new TitleBar(context);
        header.addView(titleBar.view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        titleBar.titleText.setText("测温距离");
        // Placeholder handler; DistanceDialog replaces it with DistantSetClickListener.
        titleBar.backButton.setOnClickListener(new DistantPanelClickListener(this));
        titleBar.rightButton.setVisibility(View.GONE);
        return view;
    }

    /**
     * Parses the edit text and stores it as refDistant on success; "2.5" becomes 2.5f. Empty or
     * non-numeric text makes Double.valueOf throw, the catch returns false, and the config is left
     * unchanged.
     */
    public boolean validate() {
        try {
            double value = Double.valueOf(distanceItem.getInput());
            MyApp.instance.getConfig().refDistant = (float) value;
            return true;
        } catch (Exception ex){
            ex.printStackTrace();

            return false;
        }
    }

    /**
     * Implemented by the dialog's caller; DistantSetClickListener calls onValueChanged with the
     * config's refDistant after each back click.
     */
    public interface DistantPanelCallback {
        void onValueChanged(float value);
    }

}
