/*
 * Shows or hides the activity's shared progress overlay with a capturing message, according to the
 * show flag. It creates the overlay view on first use and adds it centred at 180 by 50 dp. It adds
 * and removes views, so it must run on the UI thread.
 */
package app.main;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.util.AppUtils;
import app.widget.progress.ProgressDialogView;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.R;

public class CaptureOverlayRunnable implements Runnable{
    public final MainActivity activity;
    public final boolean show;

    @Override
    public void run() {

        try {
            if(activity.secondaryLoadingView==null){
                // Created lazily and kept on the activity, so later runs reuse the same overlay.
                activity.secondaryLoadingView=new ProgressDialogView(activity.self);
            }
            // The text is set on every run, including runs that hide the overlay.
            activity.secondaryLoadingView.tipText.setText("Capturing...");
            if (show) {

                // A show run while the overlay is already attached changes only its text.
                if (!AppUtils.isAttached(activity.secondaryLoadingView.view)) {

                    //只让界面上添加一次，加多了一大窜
                    RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(
                            AppUtils.dpToPx(activity.self,180),
                            AppUtils.dpToPx(activity.self,50));
                    // 设置参数居中显示
                    dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    ((ViewGroup) activity.findViewById(R.id.content)).addView(activity.secondaryLoadingView.view, dialogParams);

                }

            } else {


                if (activity.secondaryLoadingView != null)

                    AppUtils.removeFromParent(activity.secondaryLoadingView.view);

            }
        }catch (Exception e){e.printStackTrace();}
    }

    public CaptureOverlayRunnable(MainActivity activity, boolean show) {
        this.activity=activity;
        this.show=show;
    }
}
