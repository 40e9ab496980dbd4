/*
 * Draws, touches and parcels a ColorPickerView under Robolectric's native graphics, so the pixels
 * read back from the bitmap are the ones the view's own draw produced. Each test starts from
 * drawnBar, which runs measure, layout and draw in the order a window would. The tests then check
 * the colour read at the indicator, the listener's events for one press and release, and that
 * saved state comes back in a fresh view.
 */
package com.mitezo.uti120_mob.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The colour bar built in code: red, green and blue, 30 px side padding, laid out at its minimum
 * size (420x70, so the bar spans x 54..366 and y 25..45 with an indicator radius of 24) and drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Sized to the view's minimum, 420x70, which the first test asserts, so the whole drawn view
     * fits and every pixel the tests read lies inside it.
     */
    private final Bitmap screen = Bitmap.createBitmap(420, 70, Bitmap.Config.ARGB_8888);

    private ColorPickerView drawnBar() {
        ColorPickerView picker = new ColorPickerView(context);
        picker.setPadding(30, 0, 30, 0);
        picker.setColors(Color.RED, Color.GREEN, Color.BLUE);
        // An UNSPECIFIED spec puts no limit on the size, so the view picks its own; the size
        // asserts then prove this gives its minimum.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        picker.measure(unspecified, unspecified);
        // Without layout the view keeps a width and height of 0, which the size asserts would
        // catch before any pixel is read.
        picker.layout(0, 0, picker.getMeasuredWidth(), picker.getMeasuredHeight());
        picker.draw(new Canvas(screen));
        return picker;
    }

    @Test
    public void aBarBuiltInCodeLiesAcrossWithItsIndicatorAndTheWholeGradient() {
        ColorPickerView picker = drawnBar();
        assertEquals(420, picker.getWidth());
        assertEquals(70, picker.getHeight());
        // the white indicator in the middle
        assertEquals(Color.WHITE, screen.getPixel(210, 35));
        // the middle of the bar is the middle colour, its end the last one
        int middle = picker.getColor();
        // The hex string is the failure message, so a wrong colour shows its value. With the
        // indicator centred at x 210, it sits (210 - 54) / (366 - 54) = 0.5 along the bar, which
        // is the green stop of red, green, blue.
        assertTrue(Integer.toHexString(middle), Color.green(middle) > 240 && Color.red(middle) < 15);
        // indicatorX is set directly, with no touch and no redraw, so getColor must work out the
        // colour from the indicator position alone.
        picker.indicatorX = picker.pickerRect.right - 3;
        int end = picker.getColor();
        assertTrue(Integer.toHexString(end), Color.blue(end) > 240 && Color.green(end) < 15);
    }

    @Test
    public void liftingTheFingerAtAnEndStopsTheTracking() {
        ColorPickerView picker = drawnBar();
        List<String> events = new ArrayList<>();
        picker.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView p, int color) {
                events.add("color");
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView p) {
                events.add("start");
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView p) {
                events.add("stop");
            }
        });
        // The press at x 200 lies inside the bar. The release at x 410 lies past the bar's right
        // end (366) but still inside the 420 px view. Exactly one colour event is expected between
        // start and stop, so stop must fire even though the finger is lifted over the padding.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 35, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 410, 35, 0));
        assertEquals(Arrays.asList("start", "color", "stop"), events);
    }

    @Test
    public void theColorsAndIndicatorComeBackAfterTheStateIsParceled() {
        ColorPickerView picker = drawnBar();
        // A value away from the centred start, so the restore can't pass just because the new view
        // keeps its default position.
        picker.indicatorX = 100;
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(picker.onSaveInstanceState(), 0);
        // Rewinds the parcel; without this, reading would start after the data just written.
        parcel.setDataPosition(0);
        // A new view that was never measured or drawn, so the restored values can only come from
        // the parcel.
        ColorPickerView restored = new ColorPickerView(context);
        restored.onRestoreInstanceState(parcel.readParcelable(ColorPickerView.class.getClassLoader()));
        parcel.recycle();
        assertEquals(100, restored.indicatorX);
        assertArrayEquals(new int[]{Color.RED, Color.GREEN, Color.BLUE}, restored.colors);
    }
}
