/*
 * Activity for the permission screen. On creation it stores itself and the application object,
 * registers with the app's activity stack and sets a dark status bar colour. On destruction it
 * removes itself from that stack. For permission request 100 only the first grant result is
 * checked. If that result is missing or denied, a warning dialog appears whose confirm button
 * finishes the activity.
 */
package app.main;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.mitezo.uti120_mob.MyApp;

/**
 * 权限申请页
 * 若用户拒绝授权，则提示“警告！”
 */
public class PermissionActivity extends androidx.appcompat.app.AppCompatActivity {
    public PermissionActivity self;
    public MyApp app;


    /**
     * 处理请求码为 100 的权限申请结果，被拒绝时弹出警告框。
     *
     * @param requestCode  请求码。
     * @param permissions  申请的权限列表。
     * @param grantResults 授权结果。
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // Only the first grant result counts; an empty result array, as when the request
                // is interrupted, is treated as a denial and shows the dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("PermissionsResult", "onRequestPermissionsResult granted");
                } else {
                    Log.i("PermissionsResult", "onRequestPermissionsResult denied");
                    AlertDialog dialog = new AlertDialog.Builder(PermissionActivity.this)
                            .setTitle("警告！").setMessage("请前往设置->应用->PermissionDemo->权限中打开相关权限，否则功能无法正常运行！")
                            .setPositiveButton("确定", new FinishOnClickListener(this)).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 创建的过程中，记录活动与应用实例，加入活动管理器，设置状态栏颜色。
     *
     * @param savedInstanceState 之前保存的状态
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            self = this;
            app = (MyApp) getApplication();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the application is not a MyApp, app stays null and this call throws; that exception
        // is caught and logged.
        try {
            app.pushActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.setStatusBarColor(self, Color.parseColor("#202020"));
    }

    /**
     * 活动销毁时，通知活动管理器。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        app.finishActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removing the saved fragment state means the framework does not restore fragments when
        // the activity is recreated.
        outState.remove("android:support:fragments");
    }
}
