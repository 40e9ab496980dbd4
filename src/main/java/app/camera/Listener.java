package app.camera;

/**
 * Empty marker; DeviceInitTask casts it to MainActivity.ActivityCallback, so implementers must be
 * one.
 */
public interface Listener {
}
