/*
 * Loading indicator built entirely in code in createView: a translucent dark row holding a spinner
 * and one line of text.
 */
package app.widget.progress;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.AppUtils;
import app.widget.movable.PageView;

/**
 * A small dark box with a spinner and a one-line text, such as "Loading...". The caller adds
 * view to a parent and sets tipText.
 */
public class ProgressDialogView extends PageView {

    /**
     * Null until createView has run; the caller fills in the message.
     */
    public TextView tipText;

    public ProgressDialogView(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setGravity(Gravity.CENTER);
        // Dark grey with an alpha of CC, so the content behind shows faintly.
        lay.setBackgroundColor(Color.parseColor("#CC202020"));
        // The spinner is a 30dp square, and the text sits 8dp to its right.
        int size = AppUtils.dpToPx(context, 30);
        lay.addView(new ProgressBar(context), new LinearLayout.LayoutParams(size, size));
        tipText = new TextView(context);
        tipText.setTextColor(Color.WHITE);
        tipText.setPadding(AppUtils.dpToPx(context, 8), 0, 0, 0);
        lay.addView(tipText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return lay;
    }
}
