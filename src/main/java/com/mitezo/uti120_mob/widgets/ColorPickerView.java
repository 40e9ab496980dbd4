/*
 * A color bar slider: a list of colors is painted as a gradient inside a rounded bar with a
 * circular indicator on it, and touching moves the indicator along the bar and reports the color
 * of the bar pixel beneath it. onMeasure sets a minimum size, and onLayout derives the content
 * bounds, pickerRect, the gradient and fresh bitmaps. onDraw renders the bar and indicator into
 * those bitmaps only when shaderDirty or indicatorDirty is set, then copies them to the screen.
 * Sampled colors are read from pickerBitmap, so they reflect what was last painted. SavedState
 * carries the indicator position, colors and bitmaps across state saves.
 */
package com.mitezo.uti120_mob.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitezo.uti120_mob.R;

public class ColorPickerView extends View {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL;
    }

    /**
     * Called from onTouchEvent: a press sends onStartTrackingTouch then onColorChanged, a move
     * sends onColorChanged, and a lift sends onStopTrackingTouch then onColorChanged.
     */
    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    /**
     * Where the bar bitmap is drawn, in view coordinates; set by computePickerRect and sized the
     * same as pickerBitmap by createBitmaps.
     */
    public final Rect pickerRect = new Rect();

    public final Paint pickerPaint;
    public final Paint indicatorPaint;

    public final Rect indicatorRect = new Rect();

    public OnColorPickerChangeListener listener;

    public Orientation orientation;

    /**
     * Content bounds inside the padding, in the view's own coordinates, set in onLayout.
     */
    public int top;
    public int left;
    public int right;
    public int bottom;

    /**
     * Radius of the indicator circle; it is also the inset at each end of the bar, so the circle
     * still fits when the indicator sits at either end.
     */
    public int indicatorRadius;

    public int indicatorY;
    public int indicatorX;
    public int indicatorColor;

    public int color;

    public boolean showIndicator;

    /**
     * Set when the bar or indicator bitmap must be repainted; onDraw repaints, and drawPicker or
     * drawIndicator clears the flag.
     */
    public boolean shaderDirty = true;
    public boolean indicatorDirty = true;

    public int[] colors = null;

    /**
     * 1x1 placeholders give sampling and drawing a bitmap before the first layout replaces them.
     */
    public Bitmap pickerBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    public Bitmap indicatorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    public LinearGradient gradient;

    public ColorPickerView(Context context) {
        // the same defaults as a layout without these attributes
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Software rendering lets the shadow layer on indicatorPaint be drawn for the circle; on
        // older Android versions the hardware pipeline doesn't render shadow layers for shapes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        pickerPaint = new Paint();
        pickerPaint.setAntiAlias(true);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        // Integer.MAX_VALUE marks the indicator as not yet placed; onLayout then centers it.
        this.indicatorX = this.indicatorY = Integer.MAX_VALUE;
        try {
            // The indicator color is white by default, showIndicator true by default, and
            // orientation 0 means horizontal.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorPickerView, defStyle, 0);
            this.indicatorColor = a.getColor(R.styleable.ColorPickerView_indicatorColor, 0xFFFFFFFF);
            this.orientation = (a.getInteger(R.styleable.ColorPickerView_orientation, 0)) == 0
                    ? Orientation.HORIZONTAL
                    : Orientation.VERTICAL;
            this.showIndicator = a.getBoolean(R.styleable.ColorPickerView_indicatorEnable, true);
            a.recycle();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int x = (int) event.getX();
            int y = (int) event.getY();
            boolean padded = true;
            try {
                if (orientation == Orientation.HORIZONTAL) {
                    // Touches within indicatorRadius of either end don't move the indicator, so its
                    // circle always stays inside the view. They are still reported as consumed, and
                    // lifting the finger there still ends the tracking.
                    padded = x > left + indicatorRadius && x < right - indicatorRadius;
                } else {
                    padded = y > top + indicatorRadius && y < bottom - indicatorRadius;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            if (!padded) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            }
            // Only the coordinate along the bar follows the finger; the other stays on the view's
            // center line, so the indicator never leaves the bar.
            if (orientation == Orientation.HORIZONTAL) {
                indicatorX = x;
                indicatorY = getHeight() / 2;
            } else {
                indicatorX = getWidth() / 2;
                indicatorY = y;
            }
            // ACTION_MOVE and ACTION_CANCEL take the last branch and only report a color.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                    listener.onColorChanged(this, sampleColor());
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                    listener.onColorChanged(this, sampleColor());
                }
            } else {
                if (listener != null) {
                    listener.onColorChanged(this, sampleColor());
                }
            }
            invalidate();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view; false
        // is returned only if handling throws.
        return true;
    }

    /**
     * Maps the indicator into pickerBitmap coordinates and reads that pixel. Horizontal example:
     * with pickerRect spanning x 24 to 396 and 20 pixels high, indicatorX 100 reads pixel (76,
     * 10). An indicator left of the bar reads x 1, and one right of it reads the last column. If
     * reading throws, the exception is caught and the color stored before is returned.
     */
    public final int sampleColor() {
        try {
            int sampledX, sampledY;

            if (orientation == Orientation.HORIZONTAL) {
                sampledY = (pickerRect.bottom - pickerRect.top) / 2;
                if (indicatorX < pickerRect.left) {
                    sampledX = 1;
                } else {
                    if (indicatorX > pickerRect.right) {
                        sampledX = pickerBitmap.getWidth() - 1;
                    } else {
                        sampledX = indicatorX - pickerRect.left;
                    }
                }
            } else {
                sampledX = (pickerRect.right - pickerRect.left) / 2;
                if (indicatorY < pickerRect.top) {
                    sampledY = 1;
                } else if (indicatorY > pickerRect.bottom) {
                    sampledY = pickerBitmap.getHeight() - 1;
                } else {
                    sampledY = indicatorY - pickerRect.top;
                }
            }
            int pixel = pickerBitmap.getPixel(sampledX, sampledY);
            try {
                color = 0;
                this.color = Color.argb(Color.alpha(pixel), Color.red(pixel), Color.green(pixel), Color.blue(pixel));
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Sizes and places the bar from the content bounds. Horizontal example at 420x70 with no
     * padding: min is 70, unit is 7, indicatorRadius is 24 and the bar's half-thickness is 10,
     * giving pickerRect (24, 25, 396, 45). A horizontal bar in a view no wider than it is tall,
     * such as 300x600, uses min = 300 / 6 = 50 instead.
     */
    public final void computePickerRect() {
        int height = bottom - top;
        int width = right - left;
        int min = Math.min(width, height);
        try {
            // the bar thickness is derived from the shorter side, or a sixth of the long side
            if (orientation == Orientation.HORIZONTAL) {
                if (width <= height) {
                    min = width / 6;
                }
            } else if (width >= height) {
                min = height / 6;
            }

            // The thickness is split into ninths: the indicator's diameter spans seven of them and
            // the bar three, so the circle overhangs the bar on both sides.
            int unit = min / 9;
            indicatorRadius = unit * 7 / 2;
            int rectRadius = unit * 3 / 2;

            int pickerLeft;
            int pickerRight;
            int pickerTop;
            int pickerBottom;
            if (orientation == Orientation.HORIZONTAL) {
                pickerLeft = left + indicatorRadius;
                pickerRight = right - indicatorRadius;
                pickerTop = (getHeight()) / 2 - rectRadius;
                pickerBottom = (getHeight()) / 2 + rectRadius;
            } else {
                pickerLeft = (getWidth()) / 2 - rectRadius;
                pickerRight = (getWidth()) / 2 + rectRadius;
                pickerTop = top + indicatorRadius;
                pickerBottom = bottom - indicatorRadius;
            }
            pickerRect.set(pickerLeft, pickerTop, pickerRight, pickerBottom);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Replaces both bitmaps with blank ones, sized to pickerRect and to the indicator's diameter.
     * The previous bitmaps are recycled first, so they can't be drawn or sampled afterwards.
     */
    public final void createBitmaps() {
        try {
            int pickerHeight = pickerRect.height();
            int pickerWidth = pickerRect.width();
            int indicatorSize = 2 * indicatorRadius;
            if ((pickerBitmap != null) && (!pickerBitmap.isRecycled())) {
                pickerBitmap.recycle();
                pickerBitmap = null;
            }

            if ((indicatorBitmap != null) && (!indicatorBitmap.isRecycled())) {
                indicatorBitmap.recycle();
                indicatorBitmap = null;
            }

            pickerBitmap = Bitmap.createBitmap(pickerWidth, pickerHeight, Bitmap.Config.ARGB_8888);
            indicatorBitmap = Bitmap.createBitmap(indicatorSize, indicatorSize, Bitmap.Config.ARGB_8888);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the rounded bar with black, then paints the gradient over the same shape, so any
     * translucent colors show against black. The corner radius is half the bar's thickness, which
     * makes both ends semicircles.
     */
    public final void drawPicker() {
        try {
            Canvas c = new Canvas(pickerBitmap);
            RectF rect = new RectF(0.0F, 0.0F, pickerBitmap.getWidth(), pickerBitmap.getHeight());
            int r = (orientation == Orientation.HORIZONTAL ? pickerBitmap.getHeight() : pickerBitmap.getWidth()) / 2;
            pickerPaint.setColor(Color.BLACK);
            c.drawRoundRect(rect, r, r, pickerPaint);
            pickerPaint.setShader(gradient);
            c.drawRoundRect(rect, r, r, pickerPaint);
            // Clears the shader so later draws with pickerPaint, including the copies in onDraw,
            // don't carry the gradient.
            pickerPaint.setShader(null);
            shaderDirty = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hue sequence red, yellow, green, cyan, blue, magenta, ending on red again so both ends of
     * the bar match.
     */
    public int[] defaultColors() {
        return new int[]{Color.rgb(255, 0, 0), Color.rgb(255, 255, 0), Color.rgb(0, 255, 0), Color.rgb(0, 255, 255), Color.rgb(0, 0, 255), Color.rgb(255, 0, 255), Color.rgb(255, 0, 0)};
    }

    public final void drawIndicator() {
        try {
            indicatorPaint.setColor(indicatorColor);
            indicatorPaint.setShadowLayer(3, 0, 0, Color.GRAY);
            Canvas c = new Canvas(indicatorBitmap);
            // The circle is drawn 3 px inside the bitmap's half-size to leave room for the 3 px
            // shadow blur within the bitmap.
            c.drawCircle(indicatorRadius, indicatorRadius, indicatorRadius - 3, indicatorPaint);
            indicatorDirty = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resamples from the current indicator position, so the result follows the painted bar rather
     * than the last touch.
     */
    public int getColor() {
        sampleColor();
        return color;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (shaderDirty) {
                drawPicker();
            }
            // After createBitmaps the bitmap has pickerRect's size, so it is copied 1:1.
            canvas.drawBitmap(pickerBitmap, null, pickerRect, pickerPaint);
            if (showIndicator) {
                if (indicatorDirty) {
                    drawIndicator();
                }

                // The indicator square is centered on (indicatorX, indicatorY) and has the
                // bitmap's size, 2 * indicatorRadius on a side.
                indicatorRect.set(indicatorX - indicatorRadius,
                        indicatorY - indicatorRadius,
                        indicatorX + indicatorRadius,
                        indicatorY + indicatorRadius);
                canvas.drawBitmap(indicatorBitmap,
                        null,
                        indicatorRect, pickerPaint);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            super.onLayout(changed, left, top, right, bottom);

            // Bounds come from the measured size minus padding, in the view's own coordinates, not
            // from the parent coordinates passed in.
            this.top = getPaddingTop();
            this.left = getPaddingLeft();
            this.bottom = getMeasuredHeight() - getPaddingBottom();
            this.right = getMeasuredWidth() - getPaddingRight();

            if ((indicatorX == Integer.MAX_VALUE) || (indicatorY == Integer.MAX_VALUE)) {
                indicatorX = getWidth() / 2;
                indicatorY = getHeight() / 2;
            }

            // Order matters: setColors takes the gradient length from pickerRect, and
            // createBitmaps sizes the bitmaps from it, so the rect is computed first. setColors
            // also sets shaderDirty, so the blank bitmaps made next are painted on the next
            // onDraw.
            computePickerRect();

            if (colors == null) {
                setColors(defaultColors());
            } else {
                setColors(colors);
            }
            createBitmaps();
            if (showIndicator) {
                indicatorDirty = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            int width;
            // For AT_MOST and UNSPECIFIED the view asks only for its suggested minimum plus
            // padding. The bar is then held to at least 420 along its axis and 70 across; for
            // example, a horizontal picker given EXACTLY 300 wide still measures 420.
            if (widthSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
            } else {
                width = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
            }

            int height;
            if (heightSpecMode == MeasureSpec.EXACTLY) {
                height = heightSpecSize;
            } else {
                height = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
            }
            setMeasuredDimension(Math.max(width, orientation == Orientation.HORIZONTAL ? 420 : 70), Math.max(height, orientation == Orientation.HORIZONTAL ? 70 : 420));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        try {
            if (!(state instanceof SavedState)) {
                super.onRestoreInstanceState(state);
                return;
            }
            SavedState s = (SavedState) state;
            // The restored colors stay in colors, so the next onLayout rebuilds the gradient from
            // them instead of the defaults; shaderDirty makes the bar repaint on the next draw.
            super.onRestoreInstanceState(s.getSuperState());
            indicatorX = s.indicatorX;
            indicatorY = s.indicatorY;
            colors = s.colors;
            pickerBitmap = s.pickerBitmap;
            if (showIndicator) {
                indicatorBitmap = s.indicatorBitmap;
                indicatorDirty = true;
            }
            shaderDirty = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        try {
            Parcelable superState = super.onSaveInstanceState();
            SavedState ss = new SavedState(superState);

            ss.indicatorX = indicatorX;
            ss.indicatorY = indicatorY;
            ss.colors = colors;
            // Only references are stored here; the bitmaps are written out in
            // SavedState.writeToParcel.
            ss.pickerBitmap = pickerBitmap;
            if (showIndicator) {
                ss.indicatorBitmap = indicatorBitmap;
            }
            return ss;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When called before layout, pickerRect is still empty and the gradient has zero length;
     * onLayout calls this again with the stored colors once the rect is set.
     */
    public void setColors(int... colors) {
        try {
            gradient = null;
            this.colors = colors;
            if (orientation == Orientation.HORIZONTAL) {
                // Colors are spaced evenly (null positions). The gradient runs along x at a fixed
                // y, or along y in the vertical branch, in pickerBitmap coordinates: it is painted
                // into that bitmap, which starts at 0. CLAMP repeats the end colors beyond the bar.
                gradient = new LinearGradient(0,
                        0,
                        pickerRect.width(),
                        0,
                        colors,
                        null,
                        Shader.TileMode.CLAMP);
            } else {
                gradient = new LinearGradient(0,
                        0,
                        0,
                        pickerRect.height(),
                        colors,
                        null,
                        Shader.TileMode.CLAMP);
            }
            shaderDirty = true;
            invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setIndicatorColor(int color) {
        try {
            indicatorColor = color;
            indicatorDirty = true;
            invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * requestLayout runs onLayout again, which recomputes the bar rectangle, gradient and bitmaps
     * for the new axis.
     */
    public void setOrientation(Orientation orientation) {
        try {
            this.orientation = orientation;
            indicatorDirty = true;
            shaderDirty = true;
            requestLayout();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parcel form of the picker's state; the Parcel constructor reads fields in the order
     * writeToParcel writes them, so both must change together.
     */
    public static class SavedState extends BaseSavedState {
        public int indicatorX;
        public int indicatorY;
        public int[]colors;
        public Bitmap pickerBitmap;
        public Bitmap indicatorBitmap = null;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            indicatorX = in.readInt();
            indicatorY = in.readInt();
            pickerBitmap = in.readParcelable(Bitmap.class.getClassLoader());
            colors = in.createIntArray();
            indicatorBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            try {
                super.writeToParcel(out, flags);
                out.writeInt(indicatorX);
                out.writeInt(indicatorY);
                // The order is x, y, picker bitmap, colors, then indicator bitmap; a missing or
                // recycled bitmap is written as null.
                if ((pickerBitmap != null) && (!pickerBitmap.isRecycled())) {
                    out.writeParcelable(pickerBitmap, flags);
                } else {
                    out.writeParcelable(null, flags);
                }
                out.writeIntArray(colors);

                if ((indicatorBitmap != null) && (!indicatorBitmap.isRecycled())) {
                    out.writeParcelable(indicatorBitmap, flags);
                } else {
                    out.writeParcelable(null, flags);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Lets the framework rebuild a SavedState from a parcel through the Parcel constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
