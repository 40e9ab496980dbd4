/*
 * Runnable that passes its stored position to the USB controller's setMeasureRangeNow, with 0.0F
 * as the second argument. It skips the call when there is no controller, and it logs any exception
 * instead of throwing it.
 */
package app.main;

/**
 * 把给定的整数值连同 0.0F 发送给 USB 控制器。
 */
public class CalibrationStepRunnable implements Runnable {
    public final CalibrationTask owner;
    public final int position;

    public CalibrationStepRunnable(CalibrationTask owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        try {
            if (owner.activity.usbController != null) {
                owner.activity.usbController.setMeasureRangeNow(position, 0.0F);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
