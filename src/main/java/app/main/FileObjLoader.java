/*
 * Looks up the newest saved file and posts work to the snapshot button's root view, so the
 * thumbnail changes on that view's thread. The thumbnail shows the file if there is one and is
 * cleared otherwise. The task does nothing when the touch board view is missing, and it logs any
 * exception.
 */
package app.main;

import app.camera.overlay.ImageThumbnail;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.beans.FileObj;
import com.mitezo.uti120_mob.folder.FileListActy;

/**
 * 在缩略图中显示最新保存的文件，没有文件时清空缩略图。
 */
public class FileObjLoader implements Runnable {
    public final MainActivity activity;

    public FileObjLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.touchBoardView == null) {
                return;
            }
            final FileObj file = FileListActy.getNewestFile();
            if (file != null) {
                activity.touchBoardView.snapshotButton.root.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.touchBoardView.snapshotButton.showFile(file);
                    }
                });
            } else {
                // With no file, both the background and the bitmap are set to null, so no stale
                // thumbnail remains.
                activity.touchBoardView.snapshotButton.root.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageThumbnail thumb = activity.touchBoardView.snapshotButton;
                        thumb.imageView.setBackground(null);
                        thumb.imageView.setImageBitmap(null);
                    };
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
