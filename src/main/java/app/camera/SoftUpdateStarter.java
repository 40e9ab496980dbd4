/*
 * Runs a firmware update, and the teardown afterwards, for a MeasureController. update marks the
 * controller running, switches the preview layout and runs FirmwareUpdater on the calling thread.
 * A non-zero updateState sends the updater's message to the listener's onInitResult and ends
 * there; otherwise a DeviceInitTask starts on a new thread. stop releases everything the
 * controller holds, resets the preview and reschedules UI message 5.
 */
package app.camera;

import android.util.Log;

import app.camera.overlay.CameraPreviewFragment;

import camera.usb.control.ActionListener;

import com.mitezo.uti120_mob.MainActivity;

public class SoftUpdateStarter implements ActionListener {
    public final MeasureController controller;

    public SoftUpdateStarter(MeasureController controller) {
        this.controller = controller;
    }

    public void update() {
        controller.running = true;
        Listener activityCallback = controller.listener;
        if (activityCallback != null) {
            CameraPreviewFragment previewFragment = ((MainActivity.ActivityCallback) activityCallback).mainActivity.thermalView;
            if (previewFragment != null) {
                previewFragment.updateLayout(true);
            }
        }
        FirmwareUpdater updater = new FirmwareUpdater(controller.context, controller.usbChannel);
        updater.updateFirmware();
        int status = updater.updateState;
        Log.d("updateSoft", ">>>>>>>>updateSoft status>>>>>>>>>>>>" + status + updater.message);
        // Only state 0 counts as success. Any other value ends update before device initialisation
        // starts.
        if (status != 0) {
            Listener dialogListener = controller.listener;
            if (dialogListener != null) {
                ((MainActivity.ActivityCallback) dialogListener).onInitResult(false, updater.message);
            }
            return;
        }
        // Both init callbacks are empty, so the task's success or failure is not reported from
        // here.
        DeviceInitTask deviceInitTask = new DeviceInitTask(controller.usbChannel, new DeviceInitTask.InitCallback() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onInitFailed(String msg) {
            }
        });
        deviceInitTask.saveFiles = controller.autoMode;
        Thread worker = new Thread(deviceInitTask);
        worker.start();
    }


    public void stop() {
        controller.running = false;
        controller.release();
        Listener activityCallback = controller.listener;
        if (activityCallback != null) {
            MainActivity.ActivityCallback callback = (MainActivity.ActivityCallback) activityCallback;
            CameraPreviewFragment previewFragment = callback.mainActivity.thermalView;
            if (previewFragment != null) {
                previewFragment.reset();
            }


            try {
                // Pending message 5 is removed before a new one is posted, so repeated stop calls
                // still lead to a single delivery 100 ms later.
                callback.mainActivity.uiHandler.removeMessages(5);
                callback.mainActivity.uiHandler.sendEmptyMessageDelayed(5, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
