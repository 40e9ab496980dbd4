package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.camera.overlay.CameraPreviewFragment;
import app.camera.overlay.OverloadView;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.MyApp;

import host.usb.CameraPlug;
import host.usb.ThermalCameraStandIn;
import host.view.ShadowComposedSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: {@code mvn -q test -Dtest=AppStart} starts the app on the host as its users do.
 * Robolectric is the phone (MyApp comes from the manifest, a 360x800 dp screen); this class only
 * does the host's part: it gives the phone a back and a front camera and the encoders, plugs in
 * the stand-in thermal camera (its firmware version from -Dstart.camera.version, in the form of
 * information.json's sw_version, e.g. 1.9.7.3), starts MainActivity by the USB-attach intent as
 * Android does, lets the main looper and the clock run with real time (-Dstart.seconds, 15 by
 * default), then prints what the screen shows and the app's last message and writes the window
 * to target/app-start.png. Its name doesn't end in Test, so the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-port-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        phoneCamera(app, "1", CameraCharacteristics.LENS_FACING_BACK);
        phoneCamera(app, "0", CameraCharacteristics.LENS_FACING_FRONT);
        // The encoders here copy each input buffer straight to the output, so what the app records
        // holds its raw input, unlike a phone's H.264 and AAC encoders, which compress it.
        ShadowMediaCodec.addEncoder("video/avc",
                new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm",
                new ShadowMediaCodec.CodecConfig(1 << 14, 1 << 14, (in, out) -> out.put(in)));
        ThermalCameraStandIn camera = new ThermalCameraStandIn();
        String version = System.getProperty("start.camera.version");
        if (version != null) {
            String[] v = version.split("\\.");
            camera.setVersion(Integer.parseInt(v[3]), Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
        }
        CameraPlug.plugIn(app, camera);

        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, CameraPlug.attachIntent(app)).setup();
        runWithRealTime(Long.getLong("start.seconds", 15) * 1000);
        MainActivity activity = controller.get();

        CameraPreviewFragment view = activity.thermalView;
        boolean guide = view != null && view.guideView != null && shown(view.guideView.view);
        boolean loading = activity.loadingView != null && shown(activity.loadingView.view);
        int frames = view == null || view.backgroundView == null ? 0
                : ((ShadowComposedSurfaceView) Shadow.extract(view.backgroundView)).framesPosted();
        System.out.println("connection: " + (guide ? "no device (connect guide shown)" : loading ? "loading" : "connected")
                + ", device " + MyApp.instance.getConfig().mModelInfoBean.mVersionName
                + ", camera frames sent " + camera.framesSent());
        System.out.println("frames drawn: " + frames);
        if (view != null) {
            System.out.println("hot " + markText(view.maxMark) + ", cold " + markText(view.minMark)
                    + ", centre " + markText(view.centerMark)
                    + (view.tempMark == null ? "" : ", colour scale " + text(view.tempMark.minView)
                    + " .. " + text(view.tempMark.maxView) + " " + text(view.tempMark.unitView)));
        }
        System.out.println("scene: " + camera.sceneMin() + " .. " + camera.sceneMax() + " C");
        byte[] firmware = camera.firmwareImage();
        System.out.println("firmware blocks received: " + camera.firmwareBlocks()
                + (firmware == null ? "" : ", image " + firmware.length + " bytes taken whole"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast()
                + (alert == null ? "" : ", last alert: " + shadowOf(alert).getMessage()));

        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File png = new File("target", "app-start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
        CameraPlug.unplug(app);
    }

    /** Runs the main looper, moving its clock with the real time that passes. */
    private static void runWithRealTime(long millis) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.nanoTime();
        long last = start;
        while (System.nanoTime() - start < millis * 1000000L) {
            Thread.sleep(10);
            long now = System.nanoTime();
            main.idleFor(Duration.ofNanos(now - last));
            last = now;
        }
    }

    private static void phoneCamera(Context context, String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(characteristics)).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    private static boolean shown(View v) {
        return v != null && v.isAttachedToWindow() && v.isShown();
    }

    private static String markText(OverloadView mark) {
        return mark != null && shown(mark.view) ? text(mark.overloadText) : "(not shown)";
    }

    private static String text(TextView v) {
        return v == null ? "" : String.valueOf(v.getText());
    }
}
