/*
 * Click listener that does nothing; it fills TempMarkView's back button until a dialog such as
 * TempMarkDialog sets a real one.
 */
package app.setting.dialog;

import android.view.View;

/**
 * Void listener.
 */
public class TempMarkNoopClickListener implements View.OnClickListener {
    public TempMarkNoopClickListener(TempMarkView markView) {
    }

    @Override
    public void onClick(View view) {
    }
}
