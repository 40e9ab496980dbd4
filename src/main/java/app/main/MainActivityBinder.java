/*
 * Adapts MainActivity to VideoPreviewPanel.PanelHost by holding a reference to it; it declares no
 * methods of its own.
 */
package app.main;

import app.camera.overlay.VideoPreviewPanel;

import com.mitezo.uti120_mob.MainActivity;

/**
 * 主活动和 PanelHost 对象的桥接器。
 */
public class MainActivityBinder implements VideoPreviewPanel.PanelHost {
    public final MainActivity activity;

    public MainActivityBinder(MainActivity activity) {
        this.activity = activity;
    }
}
