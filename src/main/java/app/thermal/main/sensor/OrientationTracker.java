/*
 * Turns accelerometer and magnetometer readings into the phone's turn about the axis through the
 * screen. Each listener stores its latest reading and calls update, which needs both readings,
 * skips near-flat poses and reports degrees, the nearest quarter turn and whether the value
 * changed. start and stop register and unregister both listeners.
 */
package app.thermal.main.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows how far the phone is turned about the screen's axis, from the accelerometer and the
 * magnetic field. degrees is 0 upright and grows as the phone turns clockwise (90 = turned a
 * quarter clockwise). Readings while the phone lies flat are not reported.
 */
public class OrientationTracker {

    public SensorManager sensorManager;
    public SensorManager magneticManager;
    public SensorEventListener sensorListener;
    public SensorEventListener magneticListener;
    public OrientationCallback callback;

    public float[] gravity;
    public float[] geomagnetic;
    /**
     * -1 is never a computed value, so the first reading always counts as changed.
     */
    public int lastDegrees = -1;
    public boolean running;

    public static OrientationTracker create(Context context) {
        OrientationTracker tracker = new OrientationTracker();
        tracker.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        tracker.magneticManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        tracker.sensorListener = tracker.new ReadingListener(true);
        tracker.magneticListener = tracker.new ReadingListener(false);
        return tracker;
    }

    /**
     * Registers both listeners once; a second start while running does nothing.
     */
    public void start(Activity activity) {
        if (running) {
            return;
        }
        running = true;
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        magneticManager.registerListener(magneticListener, magneticManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        running = false;
        sensorManager.unregisterListener(sensorListener);
        magneticManager.unregisterListener(magneticListener);
    }

    public final void update() {
        if (gravity == null || geomagnetic == null) {
            return;
        }
        float[] rotation = new float[9];
        // Returns false when the readings give no usable orientation; that reading is then
        // dropped.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        // The last row of the rotation matrix is "up" in the phone's own axes.
        float upX = rotation[6];
        float upY = rotation[7];
        float upZ = rotation[8];
        // Lying (nearly) flat there is no turn about the screen's axis to speak of.
        if ((upX * upX + upY * upY) * 4 < upZ * upZ) {
            return;
        }
        // Examples: with up along +y (upright), atan2(1, 0) is 90, so degrees is 0; with up along
        // +x it gives 180, so -90, which normalises to 270.
        int degrees = 90 - (int) Math.round(Math.toDegrees(Math.atan2(upY, -upX)));
        // Java's % keeps the sign, so adding 360 first maps any result into 0..359.
        degrees = ((degrees % 360) + 360) % 360;
        boolean changed = degrees != lastDegrees;
        lastDegrees = degrees;
        // Snaps to the nearest quarter, with halves rounding up: 44 gives 0, 45 gives 90, and 315
        // gives (360 / 90) % 4 = 0.
        int orientation = ((degrees + 45) / 90 % 4) * 90;
        if (callback != null) {
            callback.onOrientationChanged(changed, orientation, degrees);
        }
    }

    public class ReadingListener implements SensorEventListener {
        public final boolean accelerometer;

        public ReadingListener(boolean accelerometer) {
            this.accelerometer = accelerometer;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (accelerometer) {
                // A copy is kept so that the event's array cannot change the stored reading later.
                gravity = event.values.clone();
            } else {
                geomagnetic = event.values.clone();
            }
            update();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    public interface OrientationCallback {
        void onOrientationChanged(boolean changed, int orientation, int degrees);
    }
}
