/*
 * Inflates the title bar layout and exposes its back and right buttons, title and subtitle so
 * pages can wire them.
 */
package app.widget.movable;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitezo.uti120_mob.R;

public class TitleBar{

	public View view;
	public Context context;
	public Button backButton;
	public Button rightButton;
	public TextView titleText;
	public TextView subtitleText;

	public TitleBar(Context context) {
		this.context = context;
		View titlebarView = LayoutInflater.from(this.context).inflate(R.layout.title_bar,null);
		this.backButton = titlebarView.findViewById(R.id.btn_back);
		this.rightButton = titlebarView.findViewById(R.id.btn_right);
		this.titleText = titlebarView.findViewById(R.id.txt_title);
		this.subtitleText = titlebarView.findViewById(R.id.txt_title_sub);
		this.view = titlebarView;
	}

	public void setSubtitle(String subtitle) {
		// The cast requires txt_title's layout params to be RelativeLayout params; the rule is
		// changed on that object in place.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.titleText.getLayoutParams();
		// A non-empty subtitle shows the subtitle and pins the title to the top; null or empty
		// hides it and drops that rule.
		if (!TextUtils.isEmpty(subtitle)) {
			this.subtitleText.setText(subtitle);
			this.subtitleText.setVisibility(View.VISIBLE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			this.subtitleText.setVisibility(View.GONE);
			lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
	}

}
