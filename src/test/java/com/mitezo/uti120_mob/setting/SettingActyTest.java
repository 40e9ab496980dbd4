/*
 * Drives the settings screen end to end under Robolectric: a test clicks a row, finds the dialog
 * fragment it opened by tag, works the widgets inside, then checks both the shared config from
 * MyApp and the row's displayed value. Dialogs and fragment transactions are posted to the main
 * looper, so interactions are followed by idling it before anything is read. The view-tree search,
 * row-picking and wheel-drag helpers let tests reach widgets inside dialogs without knowing their
 * ids.
 */
package com.mitezo.uti120_mob.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.setting.dialog.SettingItemView;
import app.util.AppUtils;
import app.util.key.StringKey;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.ConfigBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActyTest {

    private SettingActy acty;
    private ConfigBean config;

    @Before
    public void open() {
        // setup() runs create through resume, so the eight rows are built and filled with current
        // values before any test reads them.
        acty = Robolectric.buildActivity(SettingActy.class).setup().get();
        config = MyApp.instance.getConfig();
    }

    /**
     * Runs every task queued on the main looper; showing or dismissing a dialog fragment only
     * takes effect once this has run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the row and returns the dialog that its fragment shows. */
    private Dialog openRow(SettingItemView row, String tag) {
        row.view.performClick();
        // The transaction that shows the dialog is queued, so the looper must run before the
        // fragment can be found by its tag.
        idle();
        DialogFragment fragment = (DialogFragment) acty.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(fragment);
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    /**
     * Idles first so a dismissal queued by the back button has removed the fragment before the
     * lookup; returns true while the fragment is still attached.
     */
    private boolean isOpen(String tag) {
        idle();
        return acty.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * Collects matches depth first, each view before its children in child order, so list
     * positions follow layout order; visibleOnly tests each view's own visibility, not its
     * parents'.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, boolean visibleOnly) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && (!visibleOnly || root.getVisibility() == View.VISIBLE)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type, visibleOnly));
            }
        }
        return found;
    }

    private static View content(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static void pickRow(Dialog dialog, int position) {
        // Uses the first visible ListView in the dialog; getChildAt counts only rows currently
        // laid out, so position must be a row on screen, and the same number serves as position
        // and id.
        ListView list = find(content(dialog), ListView.class, true).get(0);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private static void back(Dialog dialog) {
        // In the alarm and distance dialogs this button validates the entries first and keeps the
        // dialog open when they are rejected.
        dialog.findViewById(R.id.btn_back).performClick();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** A slow drag by the given number of rows (finger moving down picks earlier rows). */
    private static void drag(RateValuePicker picker, int rows) {
        // Down, move and up are spread over two seconds so the release velocity stays low and the
        // wheel settles under the finger instead of flinging; rows = 5 moves the finger 5 *
        // itemHeight pixels down.
        long t = SystemClock.uptimeMillis();
        float dy = rows * picker.itemHeight;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
        idle();
    }

    @Test
    public void opensWithTitleAndEightRowsShowingCurrentValues() {
        assertEquals("设置", text(acty.titleBar.titleText));
        // Exactly eight rows in fixed order: language first, alarm fourth, about last; the bottom
        // bar is hidden on this screen.
        assertEquals(8, acty.container.getChildCount());
        assertEquals(acty.languageItem.view, acty.container.getChildAt(0));
        assertEquals(acty.alarmItem.view, acty.container.getChildAt(3));
        assertEquals(acty.aboutItem.view, acty.container.getChildAt(7));
        assertEquals(View.GONE, acty.findViewById(R.id.bottom).getVisibility());
        assertEquals("语言", text(acty.languageItem.title));
        assertEquals("温度单位", text(acty.unitItem.title));
        assertEquals("℃", text(acty.unitItem.valueText));
        assertEquals("温度标记", text(acty.markItem.title));
        assertEquals("开", text(acty.markItem.valueText));
        assertEquals("开", text(acty.alarmItem.valueText));
        assertEquals("0.95", text(acty.sendRateItem.valueText));
        assertEquals("0.6", text(acty.distantItem.valueText));
        assertEquals("帮助", text(acty.helpItem.title));
        assertEquals("关于", text(acty.aboutItem.title));
        assertEquals("", text(acty.aboutItem.valueText));
        // The title-bar back button finishes the activity at once, with no confirmation.
        acty.titleBar.backButton.performClick();
        assertTrue(acty.isFinishing());
    }

    @Test
    public void languageSwitchesEveryTextToEnglishAndBack() {
        Dialog dialog = openRow(acty.languageItem, "HotAlarmDialog");
        assertEquals("语言选择", text(dialog.findViewById(R.id.txt_title)));
        List<TextView> rows = find(content(dialog), TextView.class, true);
        assertTrue(rows.stream().anyMatch(v -> text(v).equals("中文")));
        assertTrue(rows.stream().anyMatch(v -> text(v).equals("English")));

        // Row 1 is English, stored as language id 2; every visible text is redrawn, and string
        // lookups through AppUtils switch language too.
        pickRow(dialog, 1);
        assertEquals(2, config.mLangBean.id);
        assertEquals("English", text(acty.languageItem.valueText));
        assertEquals("Settings", text(acty.titleBar.titleText));
        assertEquals("Temperature unit", text(acty.unitItem.title));
        assertEquals("On", text(acty.markItem.valueText));
        assertEquals("All pictures", AppUtils.getString(2, StringKey.photo_listTitle));

        // Row 0 returns to Chinese, stored as id 0; the dialog stayed open across both picks.
        pickRow(dialog, 0);
        assertEquals(0, config.mLangBean.id);
        assertEquals("中文", text(acty.languageItem.valueText));
        assertEquals("设置", text(acty.titleBar.titleText));
        assertEquals("所有图片", AppUtils.getString(2, StringKey.photo_listTitle));
        back(dialog);
        assertFalse(isOpen("HotAlarmDialog"));
    }

    @Test
    public void unitChangeConvertsAlarmLimitsBothWays() {
        // Limits are set in Celsius so the conversion can be checked: 100 °C becomes 100 × 9/5 +
        // 32 = 212 °F, while -40 is the same on both scales.
        config.mTempMarkBean.almarmMax = 100;
        config.mTempMarkBean.almarmMin = -40;
        Dialog dialog = openRow(acty.unitItem, "HotAlarmDialog");
        assertEquals("温度单位", text(dialog.findViewById(R.id.txt_title)));

        pickRow(dialog, 1);
        assertEquals(1, config.mHotUnitBean.id);
        assertEquals("℉", text(acty.unitItem.valueText));
        assertEquals(212, config.mTempMarkBean.almarmMax, 0.001);
        assertEquals(-40, config.mTempMarkBean.almarmMin, 0.001);

        // Picking the unit already in use converts nothing.
        pickRow(dialog, 1);
        assertEquals(212, config.mTempMarkBean.almarmMax, 0.001);

        // Switching back applies the inverse, (212 − 32) × 5/9 = 100.
        pickRow(dialog, 0);
        assertEquals(0, config.mHotUnitBean.id);
        assertEquals("℃", text(acty.unitItem.valueText));
        assertEquals(100, config.mTempMarkBean.almarmMax, 0.001);
        assertEquals(-40, config.mTempMarkBean.almarmMin, 0.001);
    }

    @Test
    public void markSwitchesWriteAtOnceAndRowShowsOffWhenAllAreOff() {
        Dialog dialog = openRow(acty.markItem, "HotMarkDialog");
        // The three switches, in layout order, drive the max, min and center marks; each click
        // writes the config at once, with no confirm step.
        List<Switch> switches = find(content(dialog), Switch.class, true);
        assertEquals(3, switches.size());
        assertTrue(switches.get(0).isChecked());

        switches.get(0).performClick();
        assertFalse(config.mTempMarkBean.markAble_Max);
        // The row reads On while any mark is enabled and Off only once all three are off.
        assertEquals("开", text(acty.markItem.valueText));
        switches.get(1).performClick();
        assertFalse(config.mTempMarkBean.markAble_Min);
        switches.get(2).performClick();
        assertFalse(config.mTempMarkBean.markAble_Cent);
        assertEquals("关", text(acty.markItem.valueText));

        switches.get(2).performClick();
        assertTrue(config.mTempMarkBean.markAble_Cent);
        assertEquals("开", text(acty.markItem.valueText));
        back(dialog);
        assertFalse(isOpen("HotMarkDialog"));
    }

    @Test
    public void alarmStoresValidLimitsAndRejectsBadOnes() {
        Dialog dialog = openRow(acty.alarmItem, "HotAlarmDialog");
        // The first visible switch is the alarm enable toggle; clicking it writes the config
        // immediately.
        Switch toggle = find(content(dialog), Switch.class, true).get(0);
        toggle.performClick();
        assertFalse(config.mTempMarkBean.almarmAble);
        assertEquals("关", text(acty.alarmItem.valueText));

        List<EditText> fields = find(content(dialog), EditText.class, true);
        assertEquals(2, fields.size());
        // Field 0 is the upper limit, pre-filled from the current max of 37; field 1 is the lower
        // limit.
        assertEquals("37.0", text(fields.get(0)));
        // Rejected (max, min) pairs: empty max, non-numeric max, max equal to min, and max below
        // min; each must raise the error alert, keep the dialog open and leave the stored 37 and 0
        // untouched.
        String[][] bad = {{"", "10"}, {"abc", "10"}, {"20", "20"}, {"10", "20"}};
        for (String[] pair : bad) {
            fields.get(0).setText(pair[0]);
            fields.get(1).setText(pair[1]);
            back(dialog);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("设置错误。请检查！", shadowOf(alert).getMessage().toString());
            alert.dismiss();
            assertTrue(isOpen("HotAlarmDialog"));
            assertEquals(37, config.mTempMarkBean.almarmMax, 0);
            assertEquals(0, config.mTempMarkBean.almarmMin, 0);
        }

        fields.get(0).setText("45.5");
        fields.get(1).setText("-5");
        // Clears recorded alerts so the null check below proves that valid entries raise none.
        ShadowAlertDialog.reset();
        back(dialog);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(45.5, config.mTempMarkBean.almarmMax, 0);
        assertEquals(-5, config.mTempMarkBean.almarmMin, 0);
        assertFalse(isOpen("HotAlarmDialog"));
    }

    @Test
    public void emissivityWheelsStoreThePickedKindAndValue() {
        Dialog dialog = openRow(acty.sendRateItem, "item_SentRation");
        assertEquals("发射率", text(dialog.findViewById(R.id.txt_title)));
        // Three wheels: a fixed label, the material kind, and the values allowed for that kind;
        // the dialog opens on kind 1, whose value wheel holds a single entry.
        RateValuePicker label = dialog.findViewById(R.id.ratePicker_label);
        RateValuePicker kind = dialog.findViewById(R.id.ratePicker_kind);
        RateValuePicker value = dialog.findViewById(R.id.ratePicker_value);
        assertEquals("发射率", label.dataList.get(0).name);
        assertEquals(1, kind.currentPosition);
        assertEquals(1, value.dataList.size());

        // Black -> Custom: the value wheel gets 0.01..1.00 and stands on 1.0.
        drag(kind, 1);
        assertEquals(0, kind.currentPosition);
        assertEquals(100, value.dataList.size());
        // Index 99 of 0.01..1.00 is 1.00; kind and value are stored as the wheel settles, without
        // pressing back.
        assertEquals(99, value.currentPosition);
        assertEquals(0, config.mSRateBean.typeId);
        assertEquals(1.0, config.mSRateBean.value, 0);
        assertEquals("1.0", text(acty.sendRateItem.valueText));

        // Moving the finger down five rows steps back from index 99 to 94, which is 0.95.
        drag(value, 5);
        assertEquals(0.95, config.mSRateBean.value, 0);
        assertEquals("0.95", text(acty.sendRateItem.valueText));

        // Dragging past the end stops at the first row.
        drag(value, 500);
        // 500 rows down would reach index −401; the wheel clamps to index 0, 0.01.
        assertEquals(0.01, config.mSRateBean.value, 0);

        // A fast flick runs on and settles on a row, which is then picked.
        long t = SystemClock.uptimeMillis();
        value.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Five moves of 40 px every 10 ms, then release, give a fast upward velocity, so the wheel
        // keeps scrolling after the finger lifts.
        for (int i = 1; i <= 5; i++) {
            value.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 300 - i * 40, 0));
        }
        value.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 100, 0));
        // Five seconds of looper time lets the fling animation finish and the settled row be
        // stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        double picked = config.mSRateBean.value;
        // The finger moved five rows; the flick carries the wheel well past that.
        assertTrue(picked > 0.2);
        // Wherever it lands, the stored value and the row text must equal the entry at the wheel's
        // final position.
        assertEquals(value.dataList.get(value.currentPosition).value, picked, 0);
        assertEquals(picked + "", text(acty.sendRateItem.valueText));

        back(dialog);
        assertFalse(isOpen("item_SentRation"));
    }

    @Test
    public void distanceStoresANumberAndRejectsEmptyOrBadEntries() {
        Dialog dialog = openRow(acty.distantItem, "item_SentDistance");
        assertEquals("测温距离", text(dialog.findViewById(R.id.txt_title)));
        EditText field = find(content(dialog), EditText.class, true).get(0);
        // Pre-filled with the stored 0.6.
        assertEquals("0.6", text(field));
        // An empty entry and one with two decimal points are both rejected; each shows a bilingual
        // toast and a titled alert, keeps the dialog open and leaves 0.6 stored.
        for (String bad : new String[] {"", "1.2.3"}) {
            field.setText(bad);
            back(dialog);
            assertEquals("设置错误。请检查！(Set Failed，please check!)", ShadowToast.getTextOfLatestToast());
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("温馨提示:", shadowOf(alert).getTitle().toString());
            alert.dismiss();
            assertTrue(isOpen("item_SentDistance"));
            assertEquals(0.6f, config.refDistant, 0);
        }
        field.setText("2.5");
        back(dialog);
        // A parsable entry is stored as a float, shown on the row, and closes the dialog.
        assertEquals(2.5f, config.refDistant, 0);
        assertEquals("2.5", text(acty.distantItem.valueText));
        assertFalse(isOpen("item_SentDistance"));
    }

    @Test
    public void helpOpensThePdfAndBackClosesIt() {
        acty.helpItem.view.performClick();
        // The help row starts HelpActy rather than showing a dialog; the captured intent is
        // replayed into a freshly built activity because Robolectric does not launch it.
        Intent intent = shadowOf(acty).getNextStartedActivity();
        assertEquals(HelpActy.class.getName(), intent.getComponent().getClassName());

        HelpActy help = Robolectric.buildActivity(HelpActy.class, intent).setup().get();
        // Idling lets the PDF view finish loading before its page handle is read.
        idle();
        assertEquals("帮助", text(help.titleBar.titleText));
        // loaded: the page handle on the PDF view shows the first page
        assertEquals("1", text((TextView) ((ViewGroup) help.pdfView.getChildAt(0)).getChildAt(0)));
        help.titleBar.backButton.performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void aboutShowsVersionsAndTenQuickTapsEnterCalibration() {
        // Model info is set before opening so the dialog reads these values; the firmware row is
        // expected to show only V1.2.3 of the stored V1.2.3.b4.
        config.mModelInfoBean.mVersionName = "V1.2.3.b4";
        config.mModelInfoBean.mProductName = "TM120";
        config.mModelInfoBean.mSerialNumber = "SN0042";
        Dialog dialog = openRow(acty.aboutItem, "VersionDialog");
        assertEquals("版本信息", text(dialog.findViewById(R.id.txt_title)));
        // Only the value views are kept, in layout order: app version, firmware, product name,
        // serial number.
        List<TextView> values = new ArrayList<>();
        for (TextView v : find(content(dialog), TextView.class, true)) {
            if (v.getId() == R.id.txt_value) {
                values.add(v);
            }
        }
        assertEquals("1.0.0", text(values.get(0)));
        assertEquals("V1.2.3", text(values.get(1)));
        assertEquals("TM120", text(values.get(2)));
        assertEquals("SN0042", text(values.get(3)));

        // Taps go to the firmware row itself, the parent of its value text.
        View firmwareRow = (View) values.get(1).getParent();
        // Nine quick taps leave calibration off; the tenth switches it on and shows a toast.
        for (int i = 0; i < 9; i++) {
            firmwareRow.performClick();
        }
        assertFalse(config.isCalibrationMode);
        firmwareRow.performClick();
        assertTrue(config.isCalibrationMode);
        assertEquals("进入校准模式", ShadowToast.getTextOfLatestToast());
        back(dialog);
        assertFalse(isOpen("VersionDialog"));
    }
}
