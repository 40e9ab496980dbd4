/*
 * Click listener that starts FileListActy from the main activity with an explicit intent and no
 * extras, each time the bound view is clicked.
 */
package app.main;

import android.content.Intent;
import android.view.View;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.folder.FileListActy;

/**
 * 打开文件列表，调出文件列表页面。
 */
public class OpenFileListClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenFileListClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, FileListActy.class);//从当前活动跳转到另一活动
        activity.startActivity(intent);
    }
}
