/*
 * Click listener whose clicks do nothing; the video activity passed in is not stored.
 */
package app.tabbar;

import android.view.View;

import com.mitezo.uti120_mob.folder.VideoPlayActy;

public class VideoNoOpClick implements View.OnClickListener {
    public VideoNoOpClick(VideoPlayActy videoActivity) {
    }

    @Override
	public void onClick(View v) {
		
	}
}
