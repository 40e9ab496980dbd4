/*
 * Shows a Camera2 preview on a TextureView. resume starts a background HandlerThread and opens the
 * camera at once if the surface already exists; otherwise it waits for the surface listener to do
 * so. Opening goes through stateCallback, whose onOpened stores the device and builds a
 * one-surface capture session, and that session's onConfigured starts a repeating preview request.
 * pause, and the surface's destruction, close the reader, session and device and then stop the
 * background thread, so the next resume creates a fresh handler.
 */
package app.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CameraPreview extends TextureView implements CameraPreviewView {

    private static final String TAG = "Camera2Preview";

    /**
     * openCamera and switchCamera open the camera whose lens has this facing.
     */
    public int cameraFacing=CameraCharacteristics.LENS_FACING_BACK;//1

    /**
     * Used for system services and the permission check; openCamera and cameraIdOf both depend on
     * it.
     */
    public Context context;
    public CameraPreview(Context context) {
        super(context,null,0);
        this.context =context;
    }

    /**
     * resume has to come before openCamera. backgroundHandler is passed to openCamera and
     * setRepeatingRequest, and a null handler makes Camera2 use the calling thread's looper
     * instead.
     */
    public void resume(){
        try {
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();//start new Thread
            backgroundHandler = new Handler(backgroundThread.getLooper());

        }catch (Exception e){
            e.printStackTrace();
        }
        // isAvailable is true once the TextureView has its SurfaceTexture; otherwise
        // onSurfaceTextureAvailable opens the camera later.
        if (this. isAvailable()) {
            Log.d(TAG, "onResume: openCamera");
            openCamera();
        } else {
            setSurfaceTextureListener(surfaceListener);//when available which open camera
            Log.d(TAG, "onResume: is not Available");
        }

    }
    /**
     * Static wrappers used by surfaceListener, which reaches the outer instance through
     * CameraPreview.this.
     */
    public static void openCameraOf(CameraPreview camera) {
        camera.openCamera();
    }
    public static void closeCameraOf(CameraPreview camera) {
        camera.closeCamera();
    }

    /**
     * The id of the first camera whose lens has the given facing, or the facing as a string when
     * none has.
     */
    public static String cameraIdOf(Context context, int facing) {
        // Example: with facing LENS_FACING_BACK and no back camera listed, or on
        // CameraAccessException, the result is "1", which openCamera then uses as the id.
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                Integer lensFacing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (lensFacing != null && lensFacing == facing) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return String.valueOf(facing);
    }

    /**
     * Set in onOpened and cleared on disconnect, error and closeCamera; createPreviewSession and
     * onConfigured check it for null.
     */
    public CameraDevice cameraDevice;

    /**
     * The id defaults to that of the camera with cameraFacing. Without CAMERA permission this only
     * logs, and no callback follows.
     */
    public final void openCamera( ) {

        Log.d(TAG, "openCamera: ");
            // The id is resolved only once. After that, changing cameraFacing through
            // setmCurrentCameraFacing has no effect until switchCamera recomputes cameraId.
            if (cameraId == null) {
                cameraId = cameraIdOf(context, cameraFacing);
            }
            CameraManager mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "openCamera: 2");
                    // The outcome arrives later through stateCallback on backgroundHandler.
                    mCameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
                } else {
                    Log.d(TAG, "openCamera: no Camera Permission");
                }
            } catch (CameraAccessException e) {
                Log.d(TAG, "openCamera: ERROR");
                e.printStackTrace();
            }finally {
                Log.d(TAG, "finally: openCamera");
            }
    }

    public String cameraId;

    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            try {
                Log.d(TAG, "onOpened: ");
                // Stored before createPreviewSession, because that method reads the field and
                // returns early when it is null.
                cameraDevice = camera;
                createPreviewSession();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            try {
                Log.d(TAG, "onDisconnected: ");
                // Nulling the field stops a pending onConfigured from starting the repeating
                // request.
                camera.close();
                cameraDevice = null;
                //关闭连接
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            try {
                Log.d(TAG, "onError: ");
                camera.close();
                cameraDevice = null;
                Log.e("Camera2Preview", "CameraDevice.StateCallback onError errorCode= " + error);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public CameraCaptureSession captureSession;
    public CaptureRequest captureRequest;


    public final void createPreviewSession() {
        try {
            if (cameraDevice == null) {
                return;
            }

            // Returns without a session if the surface is not ready, and nothing retries here.
            SurfaceTexture texture = getSurfaceTexture();//绑定surface到cameraOutputs，以进行预览
            if (texture == null) {
                Log.d(TAG, "createCameraPreviewSession: texture is null");
                return;
            }

            Surface surface = new Surface(texture);

            // Kept in a field because onConfigured builds the request from it later.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(surface);

            List<Surface> surfaces = new ArrayList<>();
            surfaces.add(surface);
            // The session callback has a null handler, so it runs on the looper of the calling
            // thread, which is backgroundHandler's thread when called from onOpened.
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    Log.d(TAG, "onConfigured: ");
                    // The device may have been closed between session creation and configuration.
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    try {
                        captureRequest = requestBuilder.build();
                        // No capture callback is passed, so per-frame results are not observed.
                        captureSession.setRepeatingRequest(captureRequest, null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e("Camera2Preview", "CameraCaptureSession.StateCallback onConfigureFailed");
                }
            }, null);
        }catch (CameraAccessException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public CaptureRequest.Builder requestBuilder;


    public interface PreviewCallback {


    }

    public void onPreviewReady(PreviewCallback callback, int width, int height) {
    }

    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCameraOf(CameraPreview.this);
            // The bitmap is sized to the surface here; getBitmap_new returns null before the
            // surface first becomes available.
            bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Without previewSize or context, no transform is set and the preview keeps the
            // TextureView's default mapping.
            if (previewSize != null  && context != null) {
                int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                Matrix matrix = new Matrix();
                RectF viewRect = new RectF(0, 0, width, height);
                // The texture rectangle uses the preview height as its width and the preview width
                // as its height.
                RectF textureRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
                float centerX = viewRect.centerX();
                float centerY = viewRect.centerY();
                // Example: ROTATION_90 is 1, so the rotation is 90*(1-2) = -90 degrees, and
                // ROTATION_270 is 3, giving 90. For a 1080x1920 view and a 640x480 preview, scale
                // = max(1920/480, 1080/640) = max(4, 1.6875) = 4.
                if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                    textureRect.offset(centerX - textureRect.centerX(), centerY - textureRect.centerY());
                    matrix.setRectToRect(viewRect, textureRect, Matrix.ScaleToFit.FILL);
                    float scale = Math.max((float) height / previewSize.getHeight(), (float) width / previewSize.getWidth());
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate(90 * (rotation - 2), centerX, centerY);
                } else if (Surface.ROTATION_180 == rotation) {
                    // ROTATION_180 gets only a half turn about the center, and ROTATION_0 keeps an
                    // identity matrix.
                    matrix.postRotate(180, centerX, centerY);
                }
                setTransform(matrix);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

            // The camera is closed before the thread its callbacks run on is stopped.
            closeCameraOf(CameraPreview.this);
            //停止后台线程
            stopBackgroundThread();
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Closes in the order reader, session, device. Each is nulled after closing, so a second call
     * skips it.
     */
    public final void closeCamera() {
        try {
            if (imageReader != null) {
                imageReader.setOnImageAvailableListener(null, null);
                imageReader.close();
                imageReader = null;
            }
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void stopBackgroundThread() {
        try {
            if (backgroundThread == null) {
                return;
            }
            // quitSafely lets queued callbacks finish before the looper stops, and join waits for
            // the thread to end. If join is interrupted, the fields keep the old thread and
            // handler.
            backgroundThread.quitSafely();
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        //关闭摄像头
        closeCamera();
        //停止后台线程
        stopBackgroundThread();
        Log.d(TAG, "onPause: close Camera");
    }

    public void switchCamera(){
        // Toggles between back and front; any facing other than back becomes back.
        cameraFacing = cameraFacing ==CameraCharacteristics.LENS_FACING_BACK ?CameraCharacteristics.LENS_FACING_FRONT:CameraCharacteristics.LENS_FACING_BACK;
        cameraId = cameraIdOf(context, cameraFacing);
        if (cameraId == null) {
            cameraId = String.valueOf(CameraCharacteristics.LENS_FACING_BACK);
        }
        // The background thread is kept, so the reopened camera reports on the same handler.
        closeCamera();
        openCamera();
    }


    /**
     * Assigned only when the surface becomes available.
     */
    public Bitmap bitmap;
    public Bitmap getBitmap_new(){
        return bitmap;
    }

    public Size previewSize;
    public int getmCurrentCameraFacing() {
        return cameraFacing;
    }
    public void setmCurrentCameraFacing(int mCurrentCameraFacing) {
        this.cameraFacing = mCurrentCameraFacing;
    }
    /**
     * Only closed here; closeCamera detaches its listener before closing it.
     */
    public ImageReader imageReader;
}
