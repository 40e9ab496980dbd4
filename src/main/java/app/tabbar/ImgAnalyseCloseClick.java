/*
 * Click listener that finishes the image analysis activity directly, without the edit check or
 * confirmation dialog that the save button uses.
 */
package app.tabbar;

import android.view.View;

import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

public class ImgAnalyseCloseClick implements View.OnClickListener {
    public final ImgAnalyseActy activity;

    public ImgAnalyseCloseClick(ImgAnalyseActy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
