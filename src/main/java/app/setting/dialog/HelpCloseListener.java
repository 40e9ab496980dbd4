/*
 * Closes the help screen by finishing the given HelpActy when the view it is attached to is
 * clicked.
 */
package app.setting.dialog;

import android.view.View;

import com.mitezo.uti120_mob.setting.HelpActy;

public class HelpCloseListener implements View.OnClickListener {

    public final HelpActy activity;

    public HelpCloseListener(HelpActy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
