/*
 * Starts the main screen from the USB-attach intent with a noise-free spot scene, then checks
 * photo and video capture end to end. Each test starts from an emptied image directory. A photo is
 * detected by polling that directory for a file ending in the trailer's end marker. The video test
 * installs fake encoders so each recorded sample can be matched against the NV12 hash of the live
 * frame.
 */
package com.mitezo.uti120_mob;

import static com.mitezo.uti120_mob.MainScreen.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.camera.overlay.CameraPreviewFragment;
import app.camera.overlay.VideoPreviewPanel;
import app.imaging.BitmapUtils;
import app.imaging.FileUtils;
import app.imaging.SoundPlayer;
import app.util.AppUtils;
import app.widget.movable.MoveLinearLayout;

import com.mitezo.uti120_mob.beans.Bmp_ExtInf;
import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.beans.FileObj;
import com.mitezo.uti120_mob.folder.FileListActy;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.common.FileUtil;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.encoder.biz.MP4RecordMgr;

import host.usb.ThermalCameraStandIn;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/**
 * Photo and video capture on the main screen, started by the USB-attach intent with the stand-in
 * camera streaming a still scene.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * Set by startStreaming and handed to MainScreen.finish after each test; the video test
     * destroys the activity itself and then sets this to null.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void cleanImageDir() {
        // The directory must hold only this test's output, because takePhoto waits for exactly one
        // file and the tests assert the scanned counts 1 and then 2.
        FileUtil.createDir(FileUtils.imageDir);
        for (File f : new File(FileUtils.imageDir).listFiles()) {
            f.delete();
        }
    }

    @After
    public void tearDown() {
        MainScreen.finish(controller);
    }

    /** A still scene with the hot spot near a corner, away from where a new line mark lies. */
    private MainActivity startStreaming() throws InterruptedException {
        ThermalCameraStandIn camera = new ThermalCameraStandIn();
        // With noise 0 every frame is identical, so a photo's trailer equals the frame read just
        // before it and every video sample hashes to the same value.
        camera.setSpotAt(99, 74);
        camera.setNoise(0);
        controller = MainScreen.attach(camera);
        MainActivity activity = controller.get();
        CameraPreviewFragment view = activity.thermalView;
        assertTrue(waitFor(() -> MainActivity.isPreviewRunning(activity) && view.tempMark.maxView.getText().length() > 0, 20000));
        // The condition is never true, so this is a plain one-second pause that lets the frames
        // settle; its result is ignored.
        waitFor(() -> false, 1000);
        return activity;
    }

    /** The analysis tab, then the line tool: a line mark with two ends. */
    private static DataObj addLine(MainActivity activity) {
        // Tab 2 opens the analysis tools and tool 0 is the line tool; idling the main looper runs
        // what the clicks posted before the panel is read.
        activity.bottomOverlay.tabs.get(2).view.performClick();
        activity.toolbarView.tools.get(0).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DataObj line = activity.thermalView.infoPanel.items.get(0);
        assertEquals(DataObj.TYPE_line, line.type);
        return line;
    }

    /** Presses the round button and waits, without running the UI meanwhile, for the whole file. */
    private static File takePhoto(MainActivity activity) throws Exception {
        activity.touchBoardView.videoButton.root.performClick();
        // Polls every 20 ms for up to 10 s. ISO-8859-1 maps each byte to one char, so the binary
        // JPEG decodes without loss and endsWith sees the file's last bytes exactly; a file
        // without the end marker is still being written.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            File[] files = new File(FileUtils.imageDir).listFiles();
            if (files.length == 1 && new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1)
                    .endsWith(Bmp_ExtInf.Bmp_ExtInf_End + "\n")) {
                return files[0];
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no photo");
    }

    private static void drag(View view, int x, int y, int dx, int dy) {
        // A single move from (x, y) to (x + dx, y + dy) between the down and the up, all with
        // event time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Native graphics mode makes Robolectric really draw and decode bitmaps, which the pixel check
     * on the saved JPEG needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoSavesTheMarkedImageWithATrailerThatReadsBackAsTheLiveFrame() throws Exception {
        MainActivity activity = startStreaming();
        CameraPreviewFragment view = activity.thermalView;
        addLine(activity);
        // Records every view added under the content root, so the loading view counts as shown
        // even though it is removed again before the assertions run.
        List<View> shown = new ArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Clears earlier sounds so the one expected sound is the shutter.
        shadowOf(SoundPlayer.getInstance().soundPool).clearPlayed();
        // Read before the photo; with the still scene these are the values the saved trailer must
        // hold.
        Bmp_ExtInf live = view.frameInfo;
        String liveMax = view.tempMark.maxView.getText().toString();
        String liveMin = view.tempMark.minView.getText().toString();

        File photo = takePhoto(activity);
        assertTrue(photo.getName().matches("img_thermal_\\d+\\.jpg"));
        assertTrue(waitFor(() -> activity.touchBoardView.snapshotButton.imageView.getDrawable() != null, 5000));
        // shutter sound, "Capturing..." shown and gone, the thumbnail on the new photo
        List<?> played = ReflectionHelpers.getField(shadowOf(SoundPlayer.getInstance().soundPool), "playedSounds");
        assertEquals(1, played.size());
        assertTrue(shown.contains(activity.secondaryLoadingView.view));
        assertEquals("Capturing...", activity.secondaryLoadingView.tipText.getText().toString());
        // The loading view must leave within 5 s, and the screen records the new photo as its last
        // saved file.
        assertTrue(waitFor(() -> !AppUtils.isAttached(activity.secondaryLoadingView.view), 5000));
        assertEquals(photo.getPath(), activity.lastSavedFile.fullPath);

        // the JPEG: the image area with the marks over it
        Bitmap picture = BitmapFactory.decodeFile(photo.getPath());
        // The JPEG has the drag view's size, so mark positions in view pixels can be used on it
        // directly.
        assertEquals(view.dragView.getWidth(), picture.getWidth());
        assertEquals(view.dragView.getHeight(), picture.getHeight());
        // the line between its two ends, a quarter of the way from the first, drawn white on the dark scene
        DataObj first = view.infoPanel.items.get(0).childList.get(0), second = view.infoPanel.items.get(0).childList.get(1);
        // Weights 3 and 1 over 8 give three quarters of the first end's centre plus a quarter of
        // the second's: lefts plus rights of 200 and 600, centres 100 and 300, give (600 + 600) /
        // 8 = 150.
        int x = (3 * (first.left + first.right) + second.left + second.right) / 8;
        int y = (3 * (first.top + first.bottom) + second.top + second.bottom) / 8;
        // Red and blue both above 150 mean a near-white pixel, which the dark scene around the
        // line does not give.
        assertTrue(Color.red(picture.getPixel(x, y)) > 150 && Color.blue(picture.getPixel(x, y)) > 150);
        // the trailer: the still scene's frame as the live view holds it, the palette and the line
        Bmp_ExtInf saved = BitmapUtils.readBmpExtInf(photo.getPath());
        // The trailer keeps the frame in portrait, 90 wide and 120 high.
        assertEquals(90, saved.WIDTH);
        assertEquals(120, saved.HIGHT);
        assertArrayEquals(live.plat_byte, saved.plat_byte);
        assertArrayEquals(live.plat_temper, saved.plat_temper);
        assertArrayEquals(view.paletteSwatch.colors, saved.plat_color);
        assertArrayEquals(live.bmp_infrared_cur.pixes_rgb, saved.bmp_infrared_cur.pixes_rgb);
        assertEquals(live.MaxTemper, saved.MaxTemper, 0);
        assertEquals(live.MinTemper, saved.MinTemper, 0);
        assertEquals(live.CenterTemper, saved.CenterTemper, 0);
        // The maximum's position indexes plat_temper row first, [y][x], and that cell must hold
        // the maximum itself.
        assertEquals(saved.MaxTemper, saved.plat_temper[saved.PostYMax][saved.PostXMax], 1e-6);
        // The live label shows one decimal, so 0.05 covers its rounding.
        assertEquals(Double.parseDouble(liveMax), saved.MaxTemper, 0.05);
        assertEquals(1, saved.dataObjList.size());
        DataObj line = saved.dataObjList.get(0);
        assertEquals(DataObj.TYPE_line, line.type);
        assertEquals(2, line.childList.size());
        assertEquals(view.infoPanel.items.get(0).childList.get(1).left, line.childList.get(1).left);

        // the analysis screen shows the temperatures the live view showed
        FileObj file = FileListActy.scanFiles().get(0);
        ActivityController<ImgAnalyseActy> analysis = Robolectric.buildActivity(ImgAnalyseActy.class,
                new Intent(activity, ImgAnalyseActy.class).putExtra("FileObj", file)).create();
        // Unregistering drawView from its own holder's callbacks keeps its surface methods from
        // running while the activity is driven through its lifecycle.
        analysis.get().drawView.getHolder().removeCallback(analysis.get().drawView);
        ImgAnalyseActy acty = analysis.start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The analysis screen must show the same text the live labels showed, not only the same
        // value.
        assertEquals(liveMax, acty.tempInfoBar.maxView.getText().toString());
        assertEquals(liveMin, acty.tempInfoBar.minView.getText().toString());
        assertEquals(DataObj.TYPE_line, acty.objectList.items.get(0).type);
        analysis.pause().stop().destroy();
    }

    @Test
    public void videoModeRecordsTheLiveFramesUntilPressedAgainOrTheScreenIsLeft() throws Exception {
        // The host's encoders: a video sample holds the hash of its NV12 input, an audio sample the
        // size of its PCM input.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 16, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            // The hash covers the whole NV12 input, so two samples match only if they were encoded
            // from identical frames.
            out.order(ByteOrder.BIG_ENDIAN).put((byte) 'V').putInt(Arrays.hashCode(frame));
        }));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 16,
                (in, out) -> out.order(ByteOrder.BIG_ENDIAN).put((byte) 'A').putInt(in.remaining())));
        MainActivity activity = startStreaming();
        VideoPreviewPanel board = activity.touchBoardView;
        View button = board.videoButton.root;

        // a left swipe under the buttons: video mode, second page dot, record icon
        drag(board.layout, 250, 110, -100, 0);
        assertEquals(1, board.captureMode);
        assertEquals(R.drawable.ic_page_checked, shadowOf(board.pageDots.get(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_btn_video_start, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        assertTrue(activity.thermalView.isPusherRunning());
        // Idling applies the posted changes of recording: the timer attached, the snapshot button
        // and bottom overlay hidden, the button showing the stop icon.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.isAttached(activity.recordTimeView.view));
        assertEquals(View.INVISIBLE, board.snapshotButton.root.getVisibility());
        assertEquals(View.INVISIBLE, activity.bottomOverlay.root.getVisibility());
        assertEquals(R.drawable.ic_btn_video_stop, shadowOf(button.getBackground()).getCreatedFromResId());
        // The timer reaching 0:0:2 means about two seconds have been recorded.
        assertTrue(waitFor(() -> activity.recordTimeView.timeView.getText().toString().equals("0:0:2"), 10000));

        button.performClick();
        assertFalse(activity.thermalView.isPusherRunning());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppUtils.isAttached(activity.recordTimeView.view));
        assertEquals(View.VISIBLE, board.snapshotButton.root.getVisibility());
        assertEquals(View.VISIBLE, activity.bottomOverlay.root.getVisibility());
        List<FileObj> listed = FileListActy.scanFiles();
        assertEquals(1, listed.size());
        assertEquals(FileObj.TYPE_VIDE, listed.get(0).fileType);
        assertTrue(listed.get(0).name.matches("video_thermal_\\d+\\.mp4"));

        // the file holds the live frames as NV12 (the still scene gives one picture) and the sound
        int[] pixels = activity.thermalView.frameInfo.bmp_infrared_cur.pixes_rgb;
        Bitmap frame = Bitmap.createBitmap(pixels, 180, 240, Bitmap.Config.ARGB_8888);
        int picture = Arrays.hashCode(AppUtils.bitmapToNv12(180, 240, frame));
        int video = 0;
        int audio = 0;
        // Reads the file as back-to-back 5-byte records from the fake encoders: a 'V' and a frame
        // hash, or any other byte and a PCM size; any hash other than the live picture's fails at
        // once.
        try (DataInputStream in = new DataInputStream(new FileInputStream(listed.get(0).fullPath))) {
            while (in.available() > 0) {
                if (in.readByte() == 'V') {
                    assertEquals(picture, in.readInt());
                    video++;
                } else {
                    assertTrue(in.readInt() > 0);
                    audio++;
                }
            }
        }
        // At least 20 video samples over the two-second recording.
        assertTrue("video samples " + video, video >= 20);
        assertTrue(audio > 0);

        // leaving the screen stops a running recording (the button ignores taps within 600 ms)
        Thread.sleep(700);
        button.performClick();
        assertTrue(activity.thermalView.isPusherRunning());
        controller.pause().stop();
        assertFalse(activity.thermalView.isPusherRunning());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppUtils.isAttached(activity.recordTimeView.view));
        assertEquals(2, FileListActy.scanFiles().size());
        controller.destroy();
        controller = null;
    }

    @Test
    public void eachRecorderReportsItsFileToItsOwnListener() {
        // Collects the paths a recorder reports through onRecordResult; encoded-data callbacks are
        // ignored.
        class Results extends ArrayList<String> implements AbstractUVCCameraHandler.OnEncodeResultListener {
            @Override
            public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
            }

            @Override
            public void onRecordResult(String videoPath) {
                add(videoPath);
            }
        }
        Results first = new Results();
        Results second = new Results();
        MP4RecordMgr recorder = new MP4RecordMgr(240, 180, first);
        // A second recorder with its own listener is created but never started, and it must
        // receive nothing when the first one stops.
        new MP4RecordMgr(240, 180, second);
        RecordParams params = new RecordParams();
        params.setRecordPath(FileUtils.imageDir + "/video_thermal_1");
        recorder.handleStartPusher(params);
        recorder.handleStopPusher();
        // The recorder appends .mp4 to the record path it was given.
        assertEquals(Arrays.asList(FileUtils.imageDir + "/video_thermal_1.mp4"), first);
        assertTrue(second.isEmpty());
    }

    @Test
    public void aLineMarkStillDragsAndCountsAfterAPhoto() throws Exception {
        MainActivity activity = startStreaming();
        CameraPreviewFragment view = activity.thermalView;
        DataObj line = addLine(activity);
        // The new line starts away from the corner spot: its maximum is set but more than 5
        // degrees under the frame maximum.
        assertTrue(waitFor(() -> line.maxTemp != 0, 5000));
        assertTrue(line.maxTemp < view.frameInfo.MaxTemper - 5);
        takePhoto(activity);
        waitFor(() -> false, 500);

        // drag the first end onto the hot spot: the line handle follows, and the line counts it
        DataObj first = line.childList.get(0);
        DataObj second = line.childList.get(1);
        MoveLinearLayout end = null;
        // Finds the view that draws the first end by identity with its data object.
        for (MoveLinearLayout item : view.dragView.itemViews) {
            if (item.data == first) {
                end = item;
            }
        }
        // dx and dy put the end's left and top one 15 dp inset before the hot spot's screen
        // position; for example spot x 160, inset 30 px and first.left 100 give dx = 30.
        int inset = AppUtils.dpToPx(activity, 15);
        int dx = (int) Math.round(view.frameInfo.PostXMax * view.scaleX) - inset - first.left;
        int dy = (int) Math.round(view.frameInfo.PostYMax * view.scaleY) - inset - first.top;
        // The press starts at (40, 40) inside the end view, and the drag moves it by dx, dy.
        drag(end, 40, 40, dx, dy);
        // The line's own left follows the midpoint of its two ends' left edges.
        assertEquals((first.left + second.left) / 2, line.left);
        assertTrue(waitFor(() -> Math.abs(line.maxTemp - view.frameInfo.MaxTemper) < 0.5, 5000));
        // After the photo the end still belongs to the same line object.
        assertSame(line, first.parentObj);
    }
}
