package app.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppUtils;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.MainScreen;
import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.CalibrationBean;
import com.mitezo.uti120_mob.beans.CalibrationCoefficient;
import com.mitezo.uti120_mob.beans.ConfigBean;

import host.usb.ThermalCameraStandIn;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Calibration mode on the main screen: MainActivity started by the USB-attach intent with the
 * stand-in camera streaming, the panel at the bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationPanelTest {
    /**
     * Nine reference temperatures in °C for the device points, used by setDeviceTable and
     * defaultTable. The panel lists ten points, so row 9 has no device pair and shows "--".
     */
    private static final double[] DEFAULT_BASES = {-10, -5, 0, 20, 45, 80, 120, 250, 350};
    private final ThermalCameraStandIn camera = new ThermalCameraStandIn();
    private ActivityController<MainActivity> controller;

    /**
     * Clears the flag because the config lives in MyApp.instance and would otherwise carry
     * calibration mode into the next test.
     */
    @After
    public void finish() {
        MainScreen.finish(controller);
        MyApp.instance.getConfig().isCalibrationMode = false;
    }

    /**
     * Every wait in this class passes the limit 100 to MainScreen.await. Each assertTrue around it
     * fails the test when the condition is not met.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        return MainScreen.await(condition, 100);
    }

    /** Starts the main screen; in calibration mode when the flag is on (as ten taps in About leave it). */
    private MainActivity start(boolean calibrationMode) {
        // The drift and the flag must both be set before attach, because attaching starts the
        // session.
        camera.setDrift(0);
        MyApp.instance.getConfig().isCalibrationMode = calibrationMode;
        controller = MainScreen.attach(camera);
        return controller.get();
    }

    /** Started in calibration mode: waits for the synced point list and the live readings. */
    private CalibrationPanel startCalibrating() throws InterruptedException {
        // Ready means three things: the panel exists, its list holds the ten synced points, and
        // the raw reading has text. Reading rows or readings any earlier would race the background
        // sync.
        MainActivity main = start(true);
        assertTrue(await(() -> main.calibrationView != null && main.calibrationView.listPanel.adapter.getCount() == 10
                && main.calibrationView.actualText.getText().length() > 0));
        return main.calibrationView;
    }

    /**
     * getView with a null convertView inflates a fresh row bound to the item at that position. The
     * ViewHolder in its tag therefore shows the item's current state, not a recycled view.
     */
    private static CalibrationListAdapter.ViewHolder row(CalibrationPanel panel, int position) {
        return (CalibrationListAdapter.ViewHolder) panel.listPanel.adapter
                .getView(position, null, panel.listPanel.listView).getTag();
    }

    /**
     * Keeps only digits, dots and minus signs so that labelled readings parse; for example
     * "焦平面:30.0" gives 30.0.
     */
    private static double number(CharSequence text) {
        return Double.parseDouble(text.toString().replaceAll("[^0-9.\\-]", ""));
    }

    private void setDeviceTable(double[] bases, double offset) {
        for (int i = 0; i < bases.length; i++) {
            camera.setCalibration(0x11 + 2 * i, (int) Math.round(bases[i] * 10000));
            camera.setCalibration(0x12 + 2 * i, (int) Math.round((bases[i] + offset) * 10000));
        }
    }

    private int[] defaultTable() {
        int[] table = camera.calibrationTable().clone();
        for (int i = 0; i < DEFAULT_BASES.length; i++) {
            table[2 * i] = (int) Math.round(DEFAULT_BASES[i] * 10000);
            table[2 * i + 1] = (int) Math.round((DEFAULT_BASES[i] + 0.2) * 10000);
        }
        return table;
    }

    @Test
    public void panelShowsLiveReadingsHeaderTemperaturesAndTheDevicePoints() throws Exception {
        // Offset 0.5 makes every real value differ from its base. Dividing 11000 and -10000 by
        // 10000 gives k2 = 1.1 and b2 = -1, which the estimate line below is checked against.
        setDeviceTable(DEFAULT_BASES, 0.5);
        camera.setCoefficient(0x33, 11000);
        camera.setCoefficient(0x34, -10000);
        CalibrationPanel panel = startCalibrating();
        MainActivity main = controller.get();
        ViewGroup content = main.findViewById(R.id.content);
        // The panel is placed inside the activity's content view group.
        assertSame(content, panel.view.getParent());

        // raw centre reading of the scene, and calibrated by the device's k2/b2 (0..80 C)
        double actual = number(panel.actualText.getText());
        assertEquals(camera.sceneTemperature(60, 45), actual, 1.5);
        assertEquals(1.1 * actual - 1, number(panel.estimateText.getText()), 0.2);
        assertTrue(await(() -> panel.planeText.getText().length() > 0));
        assertEquals("开机快们:29.0", panel.shutterInitText.getText().toString());
        assertEquals("实时快们:29.0", panel.shutterRealText.getText().toString());
        assertEquals("镜筒:27.5", panel.lensText.getText().toString());
        assertEquals("焦平面:30.0", panel.planeText.getText().toString());
        // the device's table is shown as it is: its bases are the defaults, so nothing is written
        assertEquals("20.5", row(panel, 3).realInput.getText().toString());
        assertEquals("-10.0", row(panel, 0).baseInput.getText().toString());
        assertEquals("--", row(panel, 9).realInput.getText().toString());
        assertEquals(0, camera.count(0x04, 0x11));

        // Closing only detaches the view; calibration mode stays on, so the following resume
        // attaches the panel again.
        panel.closeButton.performClick();
        assertFalse(AppUtils.isAttached(panel.view));
        controller.pause().resume();
        assertSame(content, panel.view.getParent());

        // Exit clears the flag, so after this resume the panel stays off the screen.
        panel.exitButton.performClick();
        assertFalse(MyApp.instance.getConfig().isCalibrationMode);
        assertEquals("已退出校准模式！", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertFalse(AppUtils.isAttached(panel.view));
    }

    @Test
    public void refreshWritesTheDefaultPointsWhileFramesArePausedAndSelectsTheFirst() throws Exception {
        // The screen starts outside calibration mode, so no points are synced at start. Turning
        // the flag on and pausing and resuming attaches the panel with an empty list, which leaves
        // refresh as the only source of points.
        MainActivity main = start(false);
        assertTrue(await(() -> main.thermalView.frameInfo != null));
        MyApp.instance.getConfig().isCalibrationMode = true;
        controller.pause().resume();
        CalibrationPanel panel = main.calibrationView;
        assertTrue(AppUtils.isAttached(panel.view));
        assertEquals(0, panel.listPanel.adapter.getCount());

        // Refresh shows the loading view at once and does its device work in the background.
        panel.refreshButton.performClick();
        assertEquals(View.VISIBLE, panel.loadingView.getVisibility());
        assertTrue(await(() -> panel.listPanel.adapter.getCount() == 10));
        assertTrue(await(() -> panel.paramText.getText().length() > 0));
        // With the defaults written, all four pairs read k 1.0 and b 0.0.
        assertEquals("系数：&区1:k(1.0),b(0.0)&区2:k(1.0),b(0.0)&区3:k(1.0),b(0.0)&区4:k(1.0),b(0.0)",
                panel.paramText.getText().toString());
        assertTrue(Arrays.equals(defaultTable(), camera.calibrationTable()));
        List<String> commands = camera.commandsHex();
        // first and last are the positions of the writes of the first and last default entries. No
        // "81" command (a frame request) between them shows that frames were paused during the
        // writes, and one after them shows that frames resumed.
        int first = commands.indexOf("04 11 01 FF FE 79 60");
        int last = commands.indexOf("04 22 01 00 35 6F B0");
        assertTrue(first > 0 && last > first);
        assertFalse(commands.subList(first, last).contains("81"));
        assertTrue(commands.subList(last, commands.size()).contains("81"));
        // After the load, the first row is checked and is the adapter's selection; the next row is
        // not checked.
        assertTrue(row(panel, 0).checkBox.isChecked());
        assertSame(panel.listPanel.adapter.items.get(0), panel.listPanel.adapter.selected);
        assertFalse(row(panel, 1).checkBox.isChecked());
    }
    @Test
    public void submitStoresTheLiveReadingAsTheCheckedPointAndWritesIt() throws Exception {
        setDeviceTable(DEFAULT_BASES, 0.2);
        CalibrationPanel panel = startCalibrating();
        // Clicking a row's check layout moves the single selection: row 3 becomes selected and row
        // 0 loses its check.
        row(panel, 3).checkLayout.performClick();
        assertSame(panel.listPanel.adapter.items.get(3), panel.listPanel.adapter.selected);
        assertFalse(panel.listPanel.adapter.items.get(0).isCheck);

        panel.submitButton.performClick();
        // Row 4 is selected before the write finishes. This checks that submit bound point 3 when
        // it was clicked, not whichever row is selected later.
        row(panel, 4).checkLayout.performClick();
        CalibrationBean point = panel.listPanel.adapter.items.get(3);
        assertTrue(await(() -> point.isDone));
        assertEquals("已校！", ShadowToast.getTextOfLatestToast());
        assertEquals(camera.sceneTemperature(60, 45), point.value_real, 1.5);
        // Entry 6 is point 3's base (20 times 10000) and is left as it was; entry 7 holds the
        // captured reading times 10000.
        assertEquals(200000, camera.calibrationTable()[6]);
        assertEquals(point.value_real, camera.calibrationTable()[7] / 10000.0, 0.001);
        CalibrationListAdapter.ViewHolder shown = row(panel, 3);
        // The row shows the stored reading rounded to one decimal place, in green once the point
        // is done.
        assertEquals(String.valueOf(AppUtils.roundTo((float) point.value_real, 1)), shown.realInput.getText().toString());
        assertEquals(Color.parseColor("#4CAF50"), shown.realInput.getCurrentTextColor());
        assertFalse(panel.listPanel.adapter.items.get(4).isDone);
    }

    @Test
    public void finishFitsTheFourRangesStoresAndWritesThemAndTheLiveReadingUsesThem() throws Exception {
        setDeviceTable(DEFAULT_BASES, 0.2);
        CalibrationPanel panel = startCalibrating();
        // the points as captured: the camera read (base - 2) / 1.25 at each reference
        for (CalibrationBean point : panel.listPanel.adapter.items) {
            point.value_real = (point.value_base - 2) / 1.25;
        }
        // With readings of (base - 2) / 1.25, the least-squares line from reading to reference is
        // base = 1.25 * reading + 2 in every range. Stored times 10000, that is 12500 and 20000.
        panel.finishButton.performClick();
        ConfigBean config = MyApp.instance.getConfig();
        // Index 7 is the last b, so once it holds 20000 all four pairs have reached the camera.
        assertTrue(await(() -> camera.coefficients()[7] == 20000));
        assertTrue(await(() -> "success 校准完成！".equals(ShadowToast.getTextOfLatestToast())));
        for (CalibrationCoefficient fitted : config.getCalibrationCoefficients()) {
            assertEquals(1.25, fitted.coe_k, 1e-4);
            assertEquals(2, fitted.coe_b, 1e-3);
        }
        assertEquals("[12500, 20000, 12500, 20000, 12500, 20000, 12500, 20000]", Arrays.toString(camera.coefficients()));
        // After finish, the parameter line switches to the &k1:…&b1: form built from the stored
        // pairs.
        assertTrue(panel.paramText.getText().toString().startsWith("&k1:" + config.coefficient_1.coe_k
                + "&b1:" + config.coefficient_1.coe_b + "&k2:"));
        // The loading view is hidden once the work ends.
        assertEquals(View.GONE, panel.loadingView.getVisibility());

        // frames come back after the writes and the calibrated reading is k * t + b
        panel.estimateText.setText("");
        // Clearing the estimate first means the text awaited here can only come from a frame that
        // arrived after the writes.
        assertTrue(await(() -> panel.estimateText.getText().length() > 0));
        assertEquals(1.25 * number(panel.actualText.getText()) + 2, number(panel.estimateText.getText()), 0.2);
    }

    @Test
    public void editShowsTheFourPairsAndSaveStoresAndWritesThem() throws Exception {
        setDeviceTable(DEFAULT_BASES, 0.2);
        CalibrationPanel panel = startCalibrating();
        // The edit table is added as one more child of the panel's own view group, so the child
        // count taken before the click tells where to find it.
        ViewGroup page = (ViewGroup) panel.view;
        int children = page.getChildCount();
        panel.editKbButton.performClick();
        assertEquals(children + 1, page.getChildCount());
        View table = page.getChildAt(children);
        ViewGroup rows = table.findViewById(R.id.lay_data);
        // There are five rows: a header at index 0 and the four pairs at 1 to 4, each labelled
        // with its range.
        assertEquals(5, rows.getChildCount());
        String[] names = {"1(-10-0)", "2(0-80)", "3(80-150)", "4(100-400)"};
        for (int i = 1; i <= 4; i++) {
            assertEquals(names[i - 1], ((TextView) rows.getChildAt(i).findViewById(R.id.txt_num)).getText().toString());
            assertEquals("1.0", ((TextView) rows.getChildAt(i).findViewById(R.id.txt_k)).getText().toString());
            assertEquals("0.0", ((TextView) rows.getChildAt(i).findViewById(R.id.txt_b)).getText().toString());
        }
        ((TextView) rows.getChildAt(2).findViewById(R.id.txt_k)).setText("1.05");
        ((TextView) rows.getChildAt(2).findViewById(R.id.txt_b)).setText("-0.5");

        // Row 2 holds pair 2 (0-80), edited to k 1.05 and b -0.5 before saving.
        table.findViewById(R.id.btn_edit_kb_save).performClick();
        assertTrue(await(() -> "success 修改完成！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1.05f, MyApp.instance.getConfig().coefficient_2.coe_k, 0);
        assertEquals(-0.5f, MyApp.instance.getConfig().coefficient_2.coe_b, 0);
        // Times 10000, pair 2 becomes 10500 and -5000 at indexes 2 and 3; the other pairs stay at
        // 10000 and 0.
        assertEquals("[10000, 0, 10500, -5000, 10000, 0, 10000, 0]", Arrays.toString(camera.coefficients()));
        assertEquals("&k1:1.0&b1:0.0&k2:1.05&b2:-0.5&k3:1.0&b3:0.0&k4:1.0&b4:0.0", panel.paramText.getText().toString());

        // Back removes the table and restores the child count.
        table.findViewById(R.id.btn_back).performClick();
        assertFalse(AppUtils.isAttached(table));
        assertEquals(children, page.getChildCount());
    }

    @Test
    public void resetWritesAndShowsTheDefaultPointsAndTheRangeButtonsSwitchTheRange() throws Exception {
        CalibrationPanel panel = startCalibrating();
        List<CalibrationBean> before = panel.listPanel.adapter.items;
        // Entry 0x18 is changed first, so the reset's rewrite shows both as one more write to it
        // and as the table matching defaultTable again.
        camera.setCalibration(0x18, 123456);
        int writes = camera.count(0x04, 0x18);
        panel.resetButton.performClick();
        // Reset replaces the adapter's list with a new one, so a different list reference marks
        // the end of the reload.
        assertTrue(await(() -> panel.listPanel.adapter.items != before));
        assertEquals(writes + 1, camera.count(0x04, 0x18));
        assertTrue(Arrays.equals(defaultTable(), camera.calibrationTable()));
        assertEquals(10, panel.listPanel.adapter.getCount());
        // Row 4 shows base 45 plus the default 0.2.
        assertEquals("45.2", row(panel, 4).realInput.getText().toString());

        panel.rangeHeightButton.performClick();
        assertTrue(await(() -> camera.measureRange() == 1));
        assertTrue(camera.commandsHex().contains("0A 09 01 00 01 08 03"));
        assertTrue(await(() -> "1已切档！高温段".equals(ShadowToast.getTextOfLatestToast())));
        panel.rangeLowButton.performClick();
        assertTrue(await(() -> camera.measureRange() == 0));
        assertTrue(await(() -> "0已切档！底温段".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void fitIsTheLeastSquaresLineFromReadingToReference() {
        // Each point is (reference base, reading real); here base = real - 1 exactly, so k is 1
        // and b is -1.
        List<CalibrationBean> points = Arrays.asList(point(-10, -9), point(-5, -4), point(0, 1));
        CalibrationCoefficient exact = AppUtils.fitCoefficient(points);
        assertEquals(1, exact.coe_k, 1e-6);
        assertEquals(-1, exact.coe_b, 1e-6);
        // readings 0, 1, 2, 3 against references 1, 3, 2, 5: k = 22 / 20, b = (11 - 1.1 * 6) / 4
        CalibrationCoefficient scattered = AppUtils.fitCoefficient(
                Arrays.asList(point(1, 0), point(3, 1), point(2, 2), point(5, 3)));
        // In centred form, the mean reading is 1.5 and the mean reference 2.75. The sum of
        // products, 5.5, over the sum of squares, 5, gives k = 1.1, and b = 2.75 - 1.1 * 1.5 =
        // 1.1.
        assertEquals(1.1, scattered.coe_k, 1e-6);
        assertEquals(1.1, scattered.coe_b, 1e-6);
    }

    private static CalibrationBean point(double base, double real) {
        CalibrationBean bean = new CalibrationBean();
        bean.value_base = base;
        bean.value_real = real;
        return bean;
    }

    @Test
    public void calibrateTemperatureUsesTheRangesPairAndLeavesKAtOrBelowZeroAlone() {
        // The activity is built but not created, so no camera is involved; calibrateTemperature
        // reads the pairs from the shared config.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        ConfigBean config = MyApp.instance.getConfig();
        CalibrationCoefficient[] pairs = {config.coefficient_1, config.coefficient_2, config.coefficient_3, config.coefficient_4};
        // Pairs 1 to 4 get k 1.1, 1.2, 1.3, 1.4 and b 1 to 4, so every result shows which pair was
        // used.
        for (int i = 0; i < 4; i++) {
            pairs[i].coe_k = 1 + (i + 1) / 10f;
            pairs[i].coe_b = i + 1;
        }
        // -5 and 0 use pair 1 (0 gives 1, not pair 2's 2), 80 uses pair 2, 100 and 130 use pair 3,
        // and 300 uses pair 4.
        assertEquals(1.1f * -5 + 1, main.calibrateTemperature(-5), 1e-4);
        assertEquals(1, main.calibrateTemperature(0), 1e-4);
        assertEquals(1.2f * 80 + 2, main.calibrateTemperature(80), 1e-4);
        assertEquals(1.3f * 100 + 3, main.calibrateTemperature(100), 1e-4);
        assertEquals(1.3f * 130 + 3, main.calibrateTemperature(130), 1e-4);
        assertEquals(1.4f * 300 + 4, main.calibrateTemperature(300), 1e-4);
        // When k is zero or negative, the temperature passes through unchanged, so 100 and 300
        // come back as they went in.
        config.coefficient_3.coe_k = 0;
        assertEquals(100, main.calibrateTemperature(100), 0);
        config.coefficient_4.coe_k = -1;
        assertEquals(300, main.calibrateTemperature(300), 0);
    }
}
