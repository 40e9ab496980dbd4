/*
 * Overlay page shown for an overload reading. createView builds a LinearLayout with the data panel
 * background, holding a white 20 dp TextView that reads " OL" until setMessage changes it. The
 * constructor also prepares a separate background view with the point drawable.
 */
package app.camera.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.widget.movable.PageView;
import app.util.AppUtils;
import com.mitezo.uti120_mob.R;

public class OverloadView extends PageView {

    public TextView overloadText;
    public View background;

    public OverloadView(Context context) {
        super(context);
        background = new View(context);
        background.setBackground(context.getDrawable(R.drawable.shap_obj_point));
    }

    @Override
    public View createView() {

        LinearLayout lay = new LinearLayout(context);
        overloadText = new TextView(context);
        overloadText.setTextColor(Color.WHITE);
        overloadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        overloadText.setText(" OL");

        // 2 dp of padding is converted to pixels so it scales with density.
        int px = AppUtils.dpToPx(context, 2);

        overloadText.setPadding(px, px, px, px);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lay.addView(overloadText, params);
        lay.setBackground(context.getDrawable(R.drawable.shap_data_panel));

        return lay;
    }

    /**
     * Has no effect before createView runs, since overloadText is created there.
     */
    public void setMessage(String msg) {
        if (overloadText != null) {

            overloadText.setText(msg);
        }
    }


}
