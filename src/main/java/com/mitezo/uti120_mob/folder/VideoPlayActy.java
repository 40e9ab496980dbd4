/*
 * Plays one saved video with standard media controls, taking the FileObj from the intent extra
 * "FileObj". The title bar offers a back action, and a three-tab bottom bar gets share and delete
 * actions on its first and third tabs. Playback pauses when the activity pauses.
 */
package com.mitezo.uti120_mob.folder;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.util.AppUtils;
import app.main.PermissionActivity;
import app.tabbar.ThreeTabBottomBar;
import app.tabbar.VideoCloseClick;
import app.tabbar.VideoDeleteAction;
import app.tabbar.VideoNoOpClick;
import app.tabbar.VideoShareAction;
import app.widget.movable.Tab;
import app.widget.movable.TitleBar;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.FileObj;

public class VideoPlayActy extends PermissionActivity {
    public FileObj fileObj;
    public TitleBar titleBar;
    public VideoView videoView;

    public ThreeTabBottomBar controlBar;
    public Tab.TabListener firstListener;
    public Tab.TabListener secondListener;
    public Tab.TabListener thirdListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the extra is missing, fileObj stays null and setVideoPath below throws inside its
            // try, so the screen shows without playback.
            fileObj = (FileObj) getIntent().getSerializableExtra("FileObj");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setContentView(R.layout.acty_video_play);
        LinearLayout headerLayout = findViewById(R.id.header);
        titleBar = new TitleBar(this);
        headerLayout.addView(titleBar.view, -1, -1);

        titleBar.titleText.setText(" ");
        titleBar.setSubtitle(" ");
        titleBar.backButton.setOnClickListener(new VideoCloseClick(this));

        // rightButton
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) titleBar.rightButton.getLayoutParams();
        // The cast above requires the right button to sit in a RelativeLayout; it is sized to 30
        // dp square even though it is then hidden.
        rParams.height = AppUtils.dpToPx(this, 30f);
        rParams.width = AppUtils.dpToPx(this, 30f);
        rParams.rightMargin = AppUtils.dpToPx(this, 3f);

        titleBar.rightButton.setVisibility(View.GONE);

        titleBar.rightButton.setText("");
        titleBar.rightButton.setBackground(VideoPlayActy.this.getDrawable(R.drawable.ic_info));
        titleBar.rightButton.setOnClickListener(new VideoNoOpClick(this));

        // Failures here are printed and the rest of the setup continues.
        try {
            videoView = findViewById(R.id.videoView);
            MediaController mediaController = new MediaController(this);
            mediaController.show();
            videoView.setMediaController(mediaController);

            videoView.setVideoPath(fileObj.fullPath);
            videoView.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (controlBar == null) {
            controlBar = new ThreeTabBottomBar(this);

            firstListener = new VideoShareAction(this);
            // The middle tab gets no listener.
            secondListener = null;
            thirdListener = new VideoDeleteAction(this);

            controlBar.firstTabListener = firstListener;
            controlBar.secondTabListener = secondListener;
            controlBar.thirdTabListener = thirdListener;
        }
        // The bar's view is padded, then added to the bottom container filling it (-1 is
        // MATCH_PARENT).
        AppUtils.applyStatusBarPadding(controlBar.getView());

        LinearLayout bottom = findViewById(R.id.bottom);
        bottom.addView(controlBar.getView(), -1,-1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers the case where the videoView lookup in onCreate found nothing.
        if (videoView != null) {
            videoView.pause();
        }
    }
}
