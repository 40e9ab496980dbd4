/*
 * On selection, when the preview is running, reads the smoothing state from the guide core and
 * inverts it. It writes the new state back to the guide core. It also passes the state as 0 or 1
 * to the thermal view's switchCamera and to the saved config.
 */
package app.main;

import app.guide.core.GuideCore;
import app.util.AppUtils;
import app.widget.movable.Tab;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.MyApp;

/**
 * L2R 参数的切换监听类。
 * 相机就绪时翻转当前设置，同步到 USB 控制器、预览与配置。
 */
public class ToggleL2RListener implements Tab.TabListener {
    public final MainActivity activity;

    @Override
    public void onDeselected() {
        MainActivity.isPreviewRunning(activity);
    }

    @Override
    public void onSelected() {
        AppUtils.notifyUserAction();
        //**若相机连接异常则退出
        if (!MainActivity.isPreviewRunning(activity)) {
            return;
        }
        GuideCore guideCore = activity.usbController.guideCore;
        int l2r;
        if(guideCore != null && guideCore.smoothing){
            l2r=1;
        }else {
            l2r=0;
        }
        // 取反得到新的设置
        l2r = !(l2r>0) ? 1:0;
        guideCore = activity.usbController.guideCore;
        if (guideCore != null) {
            guideCore.setSmoothing(!(l2r>0)?false:true);
        }
        //**更新转向
        if (activity.thermalView != null) {
            activity.thermalView.switchCamera(l2r);
            MyApp.instance.getConfig().setIsL2R(l2r);
        }
    }

    public ToggleL2RListener(MainActivity activity){
        this.activity = activity;
    }

}
