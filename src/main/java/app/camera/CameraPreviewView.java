/*
 * Marker interface with no methods, implemented by CameraPreview.
 */
package app.camera;

public interface CameraPreviewView {
}
