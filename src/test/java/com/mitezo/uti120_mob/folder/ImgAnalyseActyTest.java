/*
 * Robolectric tests of ImgAnalyseActy, the screen that opens one saved photo for thermal analysis,
 * plus one test of ColorUtil.sharpImg. writePhoto builds a 90x120 gray grid and its key
 * temperatures into a Bmp_ExtInf, saves the JPEG plus trailer, and returns what
 * FileListActy.scanFiles finds. open starts the screen on that file with the pen layer's redraw
 * callback removed. Marks come from the tools panel behind bottom tab 2, and their temperatures
 * are counted on countExecutor and posted back, so settle must run after every change before a
 * count is read. Doodles live on tab 4, and done saves on its own thread, so tests wait with
 * waitFor until the screen finishes.
 */
package com.mitezo.uti120_mob.folder;

import static com.mitezo.uti120_mob.MainScreen.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.imaging.BitmapUtils;
import app.imaging.FileUtils;
import app.imaging.PaletteLoader;
import app.widget.movable.DebouncedClickListener;
import app.widget.movable.MoveLinearLayout;

import com.google.gson.Gson;
import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.BmpInfo;
import com.mitezo.uti120_mob.beans.Bmp_ExtInf;
import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.beans.FileObj;
import com.serenegiant.usb.common.ColorUtil;
import com.serenegiant.usb.common.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo is 90x120 on a 1080 px wide screen, so one photo pixel is 12 view pixels. Its grid is
 * 30 C with 80 C at (45,55), -20 C at (50,60), 55 C at (34,44), 5 C at (55,65), all four on the
 * diagonal where a new line lies, and 55 C at (58,46) in the corner of a new rectangle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgAnalyseActyTest {
    /**
     * At xxhdpi, 360 dp is 1080 px, so a 90-wide photo scales by 12 and its 120 rows fill 1440
     * view pixels.
     */
    static final int W = 90, H = 120;
    /**
     * Positions in toolsPanel.tools; delete is a tool like the shapes.
     */
    static final int LINE = 0, RECT = 1, OVAL = 2, POINT = 3, DELETE = 4;
    /**
     * The ARGB colours writePhoto builds, kept to compare against what the screen shows and saves.
     */
    int[] pixels;

    @Before
    public void cleanImageDir() {
        File dir = new File(FileUtils.imageDir);
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
        // mkdirs brings back the folder that the save-failure test deletes.
        dir.mkdirs();
        // The unit lives in the app's shared config and one test sets Fahrenheit, so each test
        // starts again from Celsius.
        MyApp.instance.getConfig().mHotUnitBean.type = 0;
        MyApp.instance.getConfig().mHotUnitBean.name = "℃";
    }

    /** Saves a photo the way the app does: the JPEG, then the Bmp_ExtInf JSON between the marker lines. */
    FileObj writePhoto() {
        int[][] gray = new int[H][W];
        for (int[] row : gray) Arrays.fill(row, 128);
        // The class comment's temperatures fit a straight line from gray 2 at -20 C to gray 254 at
        // 80 C, 100/252 C per step: 128 gives -20 + 126 x 100/252 = 30, 191 gives 55, and 65 gives
        // 5.
        gray[55][45] = 254;
        gray[60][50] = 2;
        gray[44][34] = 191;
        gray[65][55] = 65;
        gray[46][58] = 191;
        Bmp_ExtInf ext = new Bmp_ExtInf();
        ext.setGrayData(W, H, gray);
        ext.setKeyTemper(80, -20, 30);
        ext.initData();
        ext.plat_color = PaletteLoader.palettes[0];
        BmpInfo frame = new BmpInfo();
        frame.width = W;
        frame.height = H;
        frame.pixes_rgb = pixels = new int[W * H];
        // Each pixel takes the palette colour at its gray value, with alpha forced to opaque.
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) pixels[y * W + x] = ext.plat_color[gray[y][x]] | 0xFF000000;
        // The first test's exact pixel match depends on the screen showing this frame rather than
        // the lossy decoded JPEG.
        ext.bmp_infrared_cur = frame;
        // A fixed name, so each test holds one photo, which scanFiles must find alone.
        String path = FileUtils.imageDir + "/img_thermal_1700000000000.jpg";
        assertTrue(FileUtil.saveBitmap(Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888), path));
        FileUtil.AppendFile(path, "=========Bmp_ExtInf_Start========\n");
        FileUtil.AppendFile(path, new Gson().toJson(ext) + "\n");
        FileUtil.AppendFile(path, "=========Bmp_ExtInf_End========\n");
        List<FileObj> files = FileListActy.scanFiles();
        assertEquals(1, files.size());
        return files.get(0);
    }

    static ImgAnalyseActy open(Intent intent) {
        // Only create runs first, so the callback is removed before the surface is set up.
        ActivityController<ImgAnalyseActy> controller = Robolectric.buildActivity(ImgAnalyseActy.class, intent).create();
        // On the host every lockCanvas keeps a new screen-sized buffer, so the pen layer's 2 ms
        // redraw loop would fill the memory: it stays off, and strokes are read from the layer.
        controller.get().drawView.getHolder().removeCallback(controller.get().drawView);
        // The rest of the lifecycle follows by hand because the controller stopped after create.
        ImgAnalyseActy acty = controller.start().postCreate(null).resume().visible().get();
        settle(acty);
        return acty;
    }

    static ImgAnalyseActy open(FileObj fileObj) {
        return open(new Intent(MyApp.instance, ImgAnalyseActy.class).putExtra("FileObj", fileObj));
    }

    /** Lets the delayed count messages, the count pool and the posted results run, then draws the marks. */
    static void settle(ImgAnalyseActy acty) {
        // Three rounds, so work posted by one round's results still gets its turn. Each round runs
        // messages due within 20 ms, spins until the pool has finished every submitted task, then
        // idles to run the results they posted.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            while (acty.countExecutor.getTaskCount() != acty.countExecutor.getCompletedTaskCount()) Thread.yield();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The host draws no frames by itself, so a draw into a throwaway 1x1 bitmap runs the
        // view's drawing code.
        acty.dragView.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    /** A user's tap: the app's clicks drop taps within 600 ms of the last one. */
    static void click(View v) {
        View.OnClickListener l = shadowOf(v).getOnClickListener();
        // Setting lastClickTime to 0 puts the last tap far in the past, so quick clicks in a test
        // are not dropped.
        if (l instanceof DebouncedClickListener) ((DebouncedClickListener) l).lastClickTime = 0;
        // performClick returns false when no listener is set, so a missing handler fails here.
        assertTrue(v.performClick());
    }

    static void touch(View v, float x, float y, int dx, int dy) {
        // A drag in one move: down at (x, y), then move and up at (x + dx, y + dy), all with event
        // time 0; dx and dy of 0 make a plain tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    static void addMark(ImgAnalyseActy acty, int tool) {
        click(acty.toolsPanel.tools.get(tool).view);
        settle(acty);
    }

    static DataObj mark(ImgAnalyseActy acty, String name) {
        for (DataObj d : acty.objectList.items) if (name.equals(d.name)) return d;
        return null;
    }

    static List<String> names(ImgAnalyseActy acty) {
        List<String> names = new ArrayList<>();
        for (DataObj d : acty.objectList.items) names.add(d.name);
        return names;
    }

    static String row(ImgAnalyseActy acty, int position, int textId) {
        // A fresh row view built by the adapter for that position, not the one on screen.
        View row = acty.objectList.adapter.getView(position, null, acty.objectList.listView);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    static void assertCount(DataObj d, double max, double min, double avg) {
        // The mark's name in each message shows which mark failed.
        assertEquals(d.name + " max", max, d.maxTemp, 1e-6);
        assertEquals(d.name + " min", min, d.minTemp, 1e-6);
        assertEquals(d.name + " avg", avg, d.averageTemp, 1e-6);
    }

    @Test
    public void editButtonOpensThePhotoWithItsImageScaleAndCentreTemperature() {
        FileObj file = writePhoto();
        FileBrowserActy browser = Robolectric.buildActivity(FileBrowserActy.class,
                new Intent(MyApp.instance, FileBrowserActy.class).putExtra("FileObj", file)).setup().get();
        // The browser's right button is edit, and the Intent it starts is then used to open the
        // analysis screen.
        click(browser.headerBar.rightButton);
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(ImgAnalyseActy.class.getName(), intent.getComponent().getClassName());
        ImgAnalyseActy acty = open(intent);

        assertEquals(file.fullPath, acty.fileObj.fullPath);
        Bitmap shown = ((BitmapDrawable) acty.dragView.getBackground()).getBitmap();
        int[] shownPixels = new int[W * H];
        shown.getPixels(shownPixels, 0, W, 0, 0, W, H);
        assertArrayEquals(pixels, shownPixels);
        // 1080 / 90 = 12 view pixels per photo pixel, and 120 x 12 = 1440 gives the view height.
        assertEquals(12.0, acty.scaleX, 1e-6);
        assertEquals(1440, acty.dragView.getHeight());
        assertEquals("80.0", acty.tempInfoBar.maxView.getText().toString());
        assertEquals("-20.0", acty.tempInfoBar.minView.getText().toString());
        assertEquals("℃", acty.tempInfoBar.unitView.getText().toString());
        // The picker's colours run in reverse of the palette: index 255 holds palette entry 0, and
        // index 0 holds entry 255.
        assertEquals(PaletteLoader.palettes[0][0], acty.tempInfoBar.picker.colors[255]);
        assertEquals(PaletteLoader.palettes[0][255], acty.tempInfoBar.picker.colors[0]);
        // The overload label shows the centre temperature, given as the third key temperature, 30.
        assertEquals("30.0℃", acty.infoLabel.overloadText.getText().toString());
        assertTrue(acty.objectList.items.isEmpty());
        assertSame(acty.dragView, acty.objectList.root.getParent());
    }

    @Test
    public void aPictureWithoutThermalDataOpensPlainAndTheAnalysisTabSaysSo() throws Exception {
        String path = FileUtils.imageDir + "/img_thermal_1700000000001.jpg";
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // A JPEG with no trailer carries no thermal data.
        picture.eraseColor(Color.rgb(200, 100, 0));
        assertTrue(FileUtil.saveBitmap(picture, path));
        ImgAnalyseActy acty = open(FileListActy.scanFiles().get(0));

        assertFalse(acty.hasPlatData);
        assertNull(acty.tempInfoBar);
        Bitmap shown = ((BitmapDrawable) acty.dragView.getBackground()).getBitmap();
        assertEquals(60, shown.getWidth());
        // 1080 / 60 = 18 view pixels per picture pixel.
        assertEquals(18.0, acty.scaleX, 1e-6);
        // The analysis tab only reports the lack of data, by toast and by dialog, and never
        // attaches the tools panel.
        click(acty.bottomBar.tabs.get(2).view);
        assertEquals("无温度数据！", ShadowToast.getTextOfLatestToast());
        assertEquals("无温度数据！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(acty.toolsPanel.rootView.getParent());
    }

    @Test
    public void eachToolAddsANamedMarkCountedFromTheGrid() {
        ImgAnalyseActy acty = open(writePhoto());
        click(acty.bottomBar.tabs.get(2).view);
        assertSame(acty.findViewById(R.id.content), acty.toolsPanel.rootView.getParent());
        for (int tool : new int[]{LINE, RECT, OVAL, POINT}) addMark(acty, tool);

        // Each name is a tool letter plus a count per kind, in the order added.
        assertEquals(Arrays.asList("L1", "R1", "O1", "P1"), names(acty));
        // The line only takes pixels on the diagonal, where the four hot and cold pixels even out.
        assertCount(mark(acty, "L1"), 80, -20, 30);
        // The rectangle also holds the 55 C pixel at (58,46), in its corner and outside the oval.
        DataObj rect = mark(acty, "R1");
        assertCount(rect, 80, -20, rect.averageTemp);
        // The margin of 0.01 leaves room for rounding.
        assertTrue(rect.averageTemp > 30.01);
        assertCount(mark(acty, "O1"), 80, -20, 30);
        // A point takes its centre pixel.
        assertCount(mark(acty, "P1"), 55, 55, 55);
        // Row 1 is R1, in the order of the names above.
        assertEquals("最高:80.0", row(acty, 1, R.id.txt_max));
        assertEquals("最低:-20.0", row(acty, 1, R.id.txt_min));
        // Row 3 is P1, and a point hides its max field.
        assertEquals(View.GONE, acty.objectList.adapter.getView(3, null, null).findViewById(R.id.txt_max).getVisibility());

        // The max and min markers sit on the photo's hot and cold pixels, 12 view pixels each.
        MoveLinearLayout rectView = acty.dragView.itemViews.get(3);
        assertSame(rect, rectView.data);
        RelativeLayout.LayoutParams max = (RelativeLayout.LayoutParams) rectView.maxMarker.getLayoutParams();
        RelativeLayout.LayoutParams min = (RelativeLayout.LayoutParams) rectView.minMarker.getLayoutParams();
        assertSame(acty.dragView, rectView.maxMarker.getParent());
        // Each marker's margin is one photo pixel, 12 view pixels, before the pixel's own left or
        // top: for the 80 C pixel at (45,55), that is 528 and 648.
        assertEquals(45 * 12 - 12, max.leftMargin);
        assertEquals(55 * 12 - 12, max.topMargin);
        assertEquals(50 * 12 - 12, min.leftMargin);
        assertEquals(60 * 12 - 12, min.topMargin);
    }

    @Test
    public void temperaturesFollowTheUnitSetting() {
        MyApp.instance.getConfig().mHotUnitBean.type = 1;
        MyApp.instance.getConfig().mHotUnitBean.name = "℉";
        ImgAnalyseActy acty = open(writePhoto());
        // F = C x 9/5 + 32, so 80 gives 176, -20 gives -4, and the centre 30 gives 86.
        assertEquals("176.0", acty.tempInfoBar.maxView.getText().toString());
        assertEquals("-4.0", acty.tempInfoBar.minView.getText().toString());
        assertEquals("℉", acty.tempInfoBar.unitView.getText().toString());
        assertEquals("86.0℉", acty.infoLabel.overloadText.getText().toString());
        click(acty.bottomBar.tabs.get(2).view);
        addMark(acty, RECT);
        addMark(acty, POINT);
        assertEquals("最高:176.0", row(acty, 0, R.id.txt_max));
        assertEquals("最低:-4.0", row(acty, 0, R.id.txt_min));
        // Row 1 is the point: its 55 C reads as 55 x 9/5 + 32 = 131.
        assertEquals("平均:131.0", row(acty, 1, R.id.txt_average));
    }

    @Test
    public void draggingAMarkCountsItAgainAndAFlatLineStillCounts() {
        ImgAnalyseActy acty = open(writePhoto());
        click(acty.bottomBar.tabs.get(2).view);
        addMark(acty, RECT);
        MoveLinearLayout rectView = acty.dragView.itemViews.get(0);
        // 20 photo pixels to the right: the 80 C and the (34,44) pixels are left behind.
        touch(rectView, 190, 180, 240, 0);
        settle(acty);
        DataObj rect = mark(acty, "R1");
        // The left edge moved 240 view pixels to 600, photo column 50. The 80 C pixel at x 45 and
        // the 55 C one at x 34 now lie to its left, leaving -20 C at (50,60) and 55 C at (58,46)
        // as the extremes.
        assertEquals(600, rect.left);
        assertCount(rect, 55, -20, rect.averageTemp);
        // The max marker follows to (58,46): 58 x 12 - 12 = 684.
        assertEquals(58 * 12 - 12, ((RelativeLayout.LayoutParams) rectView.maxMarker.getLayoutParams()).leftMargin);

        addMark(acty, LINE);
        DataObj line = mark(acty, "L1");
        assertCount(line, 80, -20, 30);
        // The second end goes up level with the first: the line runs along row 44, x 34 to 60.
        MoveLinearLayout end = acty.dragView.itemViews.get(2);
        // The rectangle is item view 0 and the line's views follow at 1 to 3, so index 2 holds the
        // second end, childList entry 1.
        assertSame(line.childList.get(1), end.data);
        touch(end, 45, 45, 0, -305);
        settle(acty);
        // The end moved 305 view pixels up, from 790.
        assertEquals(485, line.childList.get(1).top);
        // Row 44 from x 34 to 60 is 27 pixels: one at 55 C and 26 at 30 C. That gives max 55, min
        // 30 and average (55 + 26 x 30) / 27 = 30 + 25/27, about 30.93.
        assertCount(line, 55, 30, 30 + 25.0 / 27);
        // No toast means the flat line was not refused.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSeventhMarkIsRefusedAndDeleteRemovesTheFocusedOrTheLastMark() {
        ImgAnalyseActy acty = open(writePhoto());
        click(acty.bottomBar.tabs.get(2).view);
        // Six marks reach the limit: three rectangles, a line, an oval and a point. The seventh,
        // another rectangle, only raises the toast.
        for (int i = 0; i < 3; i++) addMark(acty, RECT);
        addMark(acty, LINE);
        addMark(acty, OVAL);
        addMark(acty, POINT);
        addMark(acty, RECT);
        assertEquals("提示：最多只能添加6个图形！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("R1", "R2", "R3", "L1", "O1", "P1"), names(acty));
        // Eight item views: one per mark plus the line's two ends.
        assertEquals(8, acty.dragView.itemViews.size());

        // Touching R2 focuses it; delete removes it and the others are renamed.
        MoveLinearLayout r2 = acty.dragView.itemViews.get(1);
        // A tap without movement focuses R2 and shows its corner handles.
        touch(r2, 190, 180, 0, 0);
        assertEquals(r2.getIdentity(), acty.dragView.focusedId);
        assertEquals(View.VISIBLE, r2.findViewById(R.id.spotL_T).getVisibility());
        // A click on the background hides the handles, yet the focus stays, so the delete below
        // still takes R2.
        click(acty.dragView);
        assertEquals(View.INVISIBLE, r2.findViewById(R.id.spotL_T).getVisibility());
        // R3 is renamed R2 to close the gap.
        addMark(acty, DELETE);
        assertEquals(Arrays.asList("R1", "R2", "L1", "O1", "P1"), names(acty));
        assertNull(r2.getParent());
        // The focused mark is gone, so the next delete takes the last one.
        addMark(acty, DELETE);
        assertEquals(Arrays.asList("R1", "R2", "L1", "O1"), names(acty));
        // Deleting the line takes its two ends with it.
        touch(acty.dragView.itemViews.get(4), 60, 60, 0, 0);
        // After the two deletes the views are R1, R2, the line's three at 2 to 4, and O1 at 5, so
        // index 4 belongs to the line and the tap focuses it.
        addMark(acty, DELETE);
        assertEquals(Arrays.asList("R1", "R2", "O1"), names(acty));
        // Three views are left: R1, R2 and O1.
        assertEquals(3, acty.dragView.itemViews.size());
    }

    @Test
    public void eachRotatePressTurnsAQuarterMoreAndTheFourthBringsBackTheMarks() {
        ImgAnalyseActy acty = open(writePhoto());
        click(acty.bottomBar.tabs.get(2).view);
        addMark(acty, RECT);
        // A copy taken before rotating, to compare each turned preview against.
        Bitmap original = acty.bitmap.copy(Bitmap.Config.RGB_565, false);
        View rotate = acty.bottomBar.tabs.get(0).view;
        for (int press = 1; press <= 3; press++) {
            click(rotate);
            // While the picture is turned, the preview image replaces the drag view and its marks.
            assertEquals(View.VISIBLE, acty.previewImage.getVisibility());
            assertEquals(View.GONE, acty.dragView.getVisibility());
            Bitmap turned = ((BitmapDrawable) acty.previewImage.getBackground()).getBitmap();
            boolean odd = press % 2 == 1;
            assertEquals(odd ? H : W, turned.getWidth());
            // The preview keeps the turned picture's aspect at full width: on odd presses it is
            // 120 x 90, so 1080 x 90 / 120 = 810.
            assertEquals(1080 * turned.getHeight() / turned.getWidth(), acty.previewImage.getLayoutParams().height);
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    // Counter-clockwise: a quarter turn takes (x, y) to (y, W-1-x).
                    int tx = press == 1 ? y : press == 2 ? W - 1 - x : H - 1 - y;
                    int ty = press == 1 ? W - 1 - x : press == 2 ? H - 1 - y : x;
                    assertEquals(original.getPixel(x, y), turned.getPixel(tx, ty));
                }
            }
        }
        // The fourth press ends the preview and puts the drag view and R1 back.
        click(rotate);
        assertEquals(View.GONE, acty.previewImage.getVisibility());
        assertEquals(View.VISIBLE, acty.dragView.getVisibility());
        assertEquals(Arrays.asList("R1"), names(acty));
        assertSame(acty.dragView, acty.dragView.itemViews.get(0).getParent());
    }

    @Test
    public void doodleDrawsInTheChosenPenColourAndTheButtonUndoesTheLastStroke() {
        ImgAnalyseActy acty = open(writePhoto());
        // Tab 4 attaches the pen layer and the palette bar to the content view.
        click(acty.bottomBar.tabs.get(4).view);
        View content = acty.findViewById(R.id.content);
        assertSame(content, acty.drawView.getParent());
        assertSame(content, acty.paletteBar.view.getParent());
        assertEquals(6, acty.paletteBar.colorItems.size());

        int red = acty.getColor(R.color.red);
        // Colour 5 is red and colour 2 is blue, as the pen colours below show.
        click(acty.paletteBar.colorItems.get(5).view);
        // The first stroke runs across from (100, 200) to (400, 200); the second runs down from
        // (100, 400) to (100, 700).
        touch(acty.drawView, 100, 200, 300, 0);
        click(acty.paletteBar.colorItems.get(2).view);
        // Choosing a colour unselects the one before.
        assertFalse(acty.paletteBar.colorItems.get(5).selected);
        touch(acty.drawView, 100, 400, 0, 300);
        assertEquals(2, acty.drawView.getSavePath().size());
        assertEquals(red, acty.drawView.getSavePath().get(0).penColor);
        assertEquals(acty.getColor(R.color.blue), acty.drawView.getSavePath().get(1).penColor);
        assertTrue(acty.edited);

        // The palette bar's button takes off only the last stroke, the blue one.
        click(acty.paletteBar.btnLayout);
        assertEquals(1, acty.drawView.getSavePath().size());
        assertEquals(red, acty.drawView.getSavePath().get(0).penColor);
        Bitmap strokes = acty.drawView.getBitmap();
        // (250, 200) lies on the red stroke; (100, 550) lay on the removed blue one and is now
        // transparent, 0.
        assertEquals(red, strokes.getPixel(250, 200));
        assertEquals(0, strokes.getPixel(100, 550));

        // Leaving the tab puts the strokes back under the marks, where they no longer take touches.
        click(acty.bottomBar.tabs.get(4).view);
        assertSame(acty.dragView, acty.drawView.getParent());
        assertNull(acty.paletteBar.view.getParent());
        // onTouchEvent returning false means the pen layer no longer takes touches.
        assertFalse(acty.drawView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    /** Adds a rectangle and a red stroke, then presses done; the save runs on its own thread. */
    static void editAndSave(ImgAnalyseActy acty) throws InterruptedException {
        click(acty.bottomBar.tabs.get(2).view);
        addMark(acty, RECT);
        click(acty.bottomBar.tabs.get(4).view);
        click(acty.paletteBar.colorItems.get(5).view);
        touch(acty.drawView, 100, 200, 300, 0);
        settle(acty);
        click(acty.headerBar.rightButton);
        // The save finishes on another thread, so the wait covers it, for up to 30 s.
        assertTrue(waitFor(acty::isFinishing, 30000));
    }

    @Test
    public void doneWritesThePictureWithMarksAndStrokesThenTheTrailerAndReopeningShowsThem() throws Exception {
        FileObj file = writePhoto();
        ImgAnalyseActy acty = open(file);
        assertEquals("完成", acty.headerBar.rightButton.getText().toString());
        editAndSave(acty);
        assertTrue(acty.isFinishing());

        Bitmap saved = BitmapFactory.decodeFile(file.fullPath);
        // The saved picture is the 1080 x 1440 view: the photo scaled 12 times, with the strokes
        // and marks drawn in.
        assertEquals(1080, saved.getWidth());
        assertEquals(1440, saved.getHeight());
        int stroke = saved.getPixel(250, 200);
        // JPEG loss shifts colours, so the stroke is only checked as strongly red.
        assertTrue(Color.red(stroke) > 200 && Color.green(stroke) < 90 && Color.blue(stroke) < 90);
        // The photo itself, scaled 12 times: its 80 C pixel; and the rectangle's green frame.
        int hot = saved.getPixel(45 * 12 + 6, 55 * 12 + 6);
        // Sampling 6 pixels into the 12-pixel cell keeps clear of its edges, and the tolerance of
        // 24 allows for JPEG loss.
        assertTrue(Math.abs(Color.red(hot) - Color.red(pixels[55 * W + 45])) < 24);
        // (378, 660) lies on the rectangle's green frame.
        int frame = saved.getPixel(378, 660);
        assertTrue(Color.green(frame) > 150 && Color.red(frame) < 90);
        // The trailer holds R1 and the one red stroke, while its grid width stays the photo's 90,
        // not the saved 1080.
        Bmp_ExtInf info = BitmapUtils.readBmpExtInf(file.fullPath);
        assertEquals(1, info.dataObjList.size());
        assertEquals("R1", info.dataObjList.get(0).name);
        assertEquals(1, info.drawPathList.size());
        assertEquals(acty.getColor(R.color.red), info.drawPathList.get(0).penColor);
        assertEquals(W, info.getWIDTH());

        // Reopening rebuilds the mark and its counts from the trailer's grid, and brings back the
        // stroke.
        ImgAnalyseActy again = open(file);
        assertEquals(Arrays.asList("R1"), names(again));
        DataObj rect = mark(again, "R1");
        assertCount(rect, 80, -20, rect.averageTemp);
        assertSame(again.dragView, again.dragView.itemViews.get(0).getParent());
        assertSame(again.dragView, again.dragView.itemViews.get(0).maxMarker.getParent());
        assertEquals(1, again.drawView.getSavePath().size());
        assertEquals(2, again.drawView.getSavePath().get(0).length());
        // A file that holds edits shows the other label on the right button, which now undoes
        // them.
        assertEquals("撤销", again.headerBar.rightButton.getText().toString());
    }

    @Test
    public void onAnEditedPhotoDoneAsksThenClearsMarksAndStrokesAndSavesTheClearedPhoto() throws Exception {
        FileObj file = writePhoto();
        editAndSave(open(file));
        ImgAnalyseActy acty = open(file);

        // On an edited file, the right button asks first whether to undo all changes.
        click(acty.headerBar.rightButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定撤销所有修改？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing clears marks, item views and strokes, keeps the screen open, and puts the label
        // back to done.
        assertFalse(acty.isFinishing());
        assertTrue(acty.objectList.items.isEmpty());
        assertTrue(acty.dragView.itemViews.isEmpty());
        assertTrue(acty.drawView.getSavePath().isEmpty());
        assertEquals("完成", acty.headerBar.rightButton.getText().toString());

        // Done now saves the cleared state: the trailer holds no marks or paths, and a reopen
        // shows the done label.
        click(acty.headerBar.rightButton);
        assertTrue(waitFor(acty::isFinishing, 30000));
        Bmp_ExtInf info = BitmapUtils.readBmpExtInf(file.fullPath);
        assertTrue(info.dataObjList.isEmpty());
        assertTrue(info.drawPathList.isEmpty());
        assertEquals("完成", open(file).headerBar.rightButton.getText().toString());
    }

    @Test
    public void doneReturnsAtOnceAndTheSaveFinishesOnItsOwnThread() throws Exception {
        FileObj file = writePhoto();
        byte[] before = Files.readAllBytes(new File(file.fullPath).toPath());
        ImgAnalyseActy acty = open(file);
        click(acty.bottomBar.tabs.get(4).view);
        touch(acty.drawView, 100, 200, 300, 0);
        // While the pen layer is held, as by its render thread, the save waits and the tap returns.
        synchronized (acty.drawView) {
            // The click returns while this thread holds the pen layer's monitor, and the file's
            // bytes are still unchanged, so the save runs elsewhere and waits for the lock.
            click(acty.headerBar.rightButton);
            assertArrayEquals(before, Files.readAllBytes(new File(file.fullPath).toPath()));
        }
        // Leaving the synchronized block lets the save go on and finish the screen.
        assertTrue(waitFor(acty::isFinishing, 30000));
        assertEquals(1, BitmapUtils.readBmpExtInf(file.fullPath).drawPathList.size());
    }

    @Test
    public void aPictureWithoutThermalDataSavesItsStrokes() throws Exception {
        String path = FileUtils.imageDir + "/img_thermal_1700000000001.jpg";
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 100, 0));
        picture.setPixel(30, 20, Color.WHITE);
        assertTrue(FileUtil.saveBitmap(picture, path));
        ImgAnalyseActy acty = open(FileListActy.scanFiles().get(0));
        click(acty.bottomBar.tabs.get(4).view);
        touch(acty.drawView, 100, 200, 300, 0);
        // Done also saves when the picture has no thermal data.
        click(acty.headerBar.rightButton);
        assertTrue(waitFor(acty::isFinishing, 30000));
        assertEquals(1, BitmapUtils.readBmpExtInf(path).drawPathList.size());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndKeepsTheScreenOpen() throws Exception {
        FileObj file = writePhoto();
        ImgAnalyseActy acty = open(file);
        click(acty.bottomBar.tabs.get(4).view);
        touch(acty.drawView, 100, 200, 300, 0);
        // The folder goes away, as when the storage is taken out.
        assertTrue(new File(file.fullPath).delete());
        // The file goes first, since File.delete removes only an empty folder.
        assertTrue(new File(FileUtils.imageDir).delete());
        click(acty.headerBar.rightButton);
        // The failure shows as a toast, and the screen stays open.
        assertTrue(waitFor(() -> "保存失败！".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertFalse(acty.isFinishing());
    }

    @Test
    public void closingThePageEndsTheCountThreads() throws Exception {
        Intent intent = new Intent(MyApp.instance, ImgAnalyseActy.class).putExtra("FileObj", writePhoto());
        ActivityController<ImgAnalyseActy> controller = Robolectric.buildActivity(ImgAnalyseActy.class, intent).create();
        controller.get().drawView.getHolder().removeCallback(controller.get().drawView);
        // The whole lifecycle up to destroy, without drawing or counting any mark.
        controller.start().resume().pause().stop().destroy();
        // awaitTermination returns true only once the pool has been shut down and its tasks have
        // ended, so a pool left running fails after 30 s.
        assertTrue(controller.get().countExecutor.awaitTermination(30, TimeUnit.SECONDS));
    }

    @Test
    public void sharpeningWeighsEachPixelAgainstItsNeighbours() {
        // Six wide and three high, gray 100 with 120 in the middle row at x 2.
        int[][] in = new int[3][6];
        for (int[] row : in) Arrays.fill(row, Color.rgb(100, 100, 100));
        in[1][2] = Color.rgb(120, 120, 120);
        // Each 3x3 window weighs its centre by 9 and its eight neighbours by -1.
        int[][] out = ColorUtil.sharpImg(6, 3, in);
        // Each window writes at its top-left: 9 x 120 - 8 x 100 clips to 255, 9 x 100 - 7 x 100 - 120 = 80.
        assertEquals(Color.rgb(80, 80, 80), out[0][0]);
        assertEquals(Color.rgb(255, 255, 255), out[0][1]);
        // A window of plain gray gives 9 x 100 - 8 x 100 = 100, the input unchanged.
        assertEquals(Color.rgb(100, 100, 100), out[0][3]);
    }

    @Test
    public void backClosesWithoutTouchingTheFile() throws Exception {
        FileObj file = writePhoto();
        byte[] before = Files.readAllBytes(new File(file.fullPath).toPath());
        ImgAnalyseActy acty = open(file);
        click(acty.bottomBar.tabs.get(2).view);
        // A mark is added so the file would change if back saved anything.
        addMark(acty, RECT);
        // Back finishes at once, with no dialog and no save.
        click(acty.headerBar.backButton);
        assertTrue(acty.isFinishing());
        assertArrayEquals(before, Files.readAllBytes(new File(file.fullPath).toPath()));
    }
}
