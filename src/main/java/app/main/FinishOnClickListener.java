/*
 * Dialog button listener that finishes its PermissionActivity; that activity attaches it as the
 * positive button of the denial warning, so confirming the warning closes the screen.
 */
package app.main;

import android.content.DialogInterface;

/**
 * 用于权限申请页中，弹窗“确定”按钮的点击事件。
 * 点击后关闭当前活动。
 * 弹窗标题：“警告！”，内容为“请前往设置->应用->PermissionDemo->权限中打开相关权限，否则功能无法正常运行！”
 */
public class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final PermissionActivity owner;

    public FinishOnClickListener(PermissionActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.finish();
    }
}
