/*
 * Opens the analysis screen for the browser's current file. The file object travels in the intent
 * under the key FileObj. The launch goes through MyApp's current activity rather than through the
 * browser activity itself.
 */
package app.tabbar;

import android.content.Intent;
import android.view.View;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.folder.FileBrowserActy;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

public class BrowserOpenImageClick implements View.OnClickListener {
    public final FileBrowserActy activity;
    public BrowserOpenImageClick(FileBrowserActy activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.self, ImgAnalyseActy.class);
        intent.putExtra("FileObj", activity.fileObj);

        MyApp.instance.currentActivity().startActivity(intent);
    }
}
