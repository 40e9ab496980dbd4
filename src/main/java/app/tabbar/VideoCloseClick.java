/*
 * Click listener that finishes the video playback activity it was built with; this class adds no
 * confirmation and no other cleanup.
 */
package app.tabbar;

import android.view.View;

import com.mitezo.uti120_mob.folder.VideoPlayActy;

public class VideoCloseClick implements View.OnClickListener {
    public final VideoPlayActy videoActivity;

    public VideoCloseClick(VideoPlayActy videoActivity) {
        this.videoActivity = videoActivity;
    }
    
	@Override
	public void onClick(View v) {
		videoActivity.finish();
	}
}
