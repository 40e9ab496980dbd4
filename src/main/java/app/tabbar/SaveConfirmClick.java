package app.tabbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.mitezo.uti120_mob.folder.ImgAnalyseActy;
import app.util.AppUtils;
import app.util.key.StringKey;
import app.widget.movable.DebouncedClickListener;

/**
 * Debounced save or close button. Repeated clicks within the debounce window are ignored.
 */
public class SaveConfirmClick extends DebouncedClickListener {
    public final ImgAnalyseActy activity;

    public SaveConfirmClick(ImgAnalyseActy activity) {
        this.activity = activity;
    }

    @Override
    public void onAcceptedClick(View view) {
        // If edited is false, nothing is saved. The screen closes at once when there are no
        // edits; otherwise the user must confirm.
        if (!activity.edited) {
            if (!activity.hasEditData()) {
                activity.finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(AppUtils.getString(0, StringKey.com_dialog_Title));
                builder.setMessage(AppUtils.getString(2, StringKey.photo_dialog_reverses));
                builder.setPositiveButton(AppUtils.getString(2, StringKey.photo_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming clears the save path, resets the drag overlay and marks the
                        // activity edited, then stays on the screen.
                        activity.drawView.setSavePath(null);
                        activity.dragView.clearAll();
                        ImgAnalyseActy.markEdited(activity);
                    }
                });
                builder.setNegativeButton(AppUtils.getString(2, StringKey.photo_dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        } else {
            // If edited is true, the edited image is saved on a worker thread before closing.
            // finish is posted through dragView so it runs on the view's UI queue.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImgAnalyseActy.saveEditedImage(activity);
                        activity.dragView.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
                    } catch (Exception e) {
                        // When saving fails, the user is told and the activity stays open.
                        e.printStackTrace();
                        AppUtils.showToast(activity, activity.dragView, "保存失败！");
                    }
                }
            }).start();
        }
    }

    @Override
    public void onRepeatedClick(View view) {
    }
}
