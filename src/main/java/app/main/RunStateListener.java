/*
 * Both callbacks return early unless the preview is running. Each camera mode change is skipped
 * when there is no thermal view, while the seek bar is still toggled.
 */
package app.main;

import app.widget.movable.Tab;

import com.mitezo.uti120_mob.MainActivity;

/**
 * RunState 参数的监听类。
 * 选中时（相机就绪）隐藏覆盖层、显示播放条并把相机模式设为 1；
 * 取消选中时隐藏播放条并把相机模式设为 0。
 */
public class RunStateListener implements Tab.TabListener {
    public final MainActivity activity;

    @Override
    public void onSelected() {
        //**若相机连接异常则退出
        if (!MainActivity.isPreviewRunning(activity)) {
            return;
        }
        activity.hideOverlays();
        activity.setSeekBarVisible(true);
        if (activity.thermalView != null) {
            // Mode 1 goes with the visible seek bar; deselecting hides the bar and sets mode 0.
            activity.thermalView.postCameraMode(1);
        }
    }

    @Override
    public void onDeselected() {
        //**若相机连接异常则退出
        if (!MainActivity.isPreviewRunning(activity)) {
            return;
        }
        //**隐藏播放条
        activity.setSeekBarVisible(false);
        if (activity.thermalView != null){
            activity.thermalView.postCameraMode(0);
        }
    }

    public RunStateListener(MainActivity activity){
        this.activity = activity;
    }
}
