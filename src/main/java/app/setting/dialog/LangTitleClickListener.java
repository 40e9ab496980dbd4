/*
 * No-op click handler that LangSelectPanel places on its title bar's back button.
 */
package app.setting.dialog;

import android.view.View;

public class LangTitleClickListener implements View.OnClickListener {

    public LangTitleClickListener(LangSelectPanel langSelectPanel) {}

    @Override
    public void onClick(View v) {

    }

}
