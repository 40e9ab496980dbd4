/*
 * Scrolling picker that draws its items as a column of rows and treats the row under the centre as
 * the selection. All scroll state is one pixel offset. Drags change it directly, while flings and
 * smooth moves run a Scroller whose position a self-reposting runnable copies into offset each
 * frame. Only a user gesture ends in pick, which snaps to a whole row, sets currentPosition and
 * calls the listener; selectPosition and setDataList move the wheel silently.
 */
package app.thermal.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items: the middle row is the selected one. The user drags or flings the
 * wheel; when it comes to rest on a row the listener hears the item and its position.
 */
public class WheelPicker<T> extends View {

    /**
     * Rows shown at once: it sets the measured height and the distance over which rows fade.
     */
    public static final int VISIBLE_ITEMS = 5;

    /**
     * Kept as given, not copied; setDataList is the way to change it, because it clamps the
     * position and redraws.
     */
    public List<T> dataList = new ArrayList<>();
    public OnWheelChangeListener<T> onWheelChangeListener;
    public int itemHeight;
    public int currentPosition;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final int minimumFlingVelocity;
    private final int maximumFlingVelocity;
    private VelocityTracker velocityTracker;
    private String itemMaximumWidthText;
    /** Scroll offset in pixels: position * itemHeight when at rest. */
    private float offset;
    private float lastTouchY;
    /**
     * Tells scrollRunnable whether the running scroll is a fling, which ends in pick and a
     * callback, or a smooth selectPosition, which ends silently.
     */
    private boolean flinging;

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.GRAY);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setItemMaximumWidthText(String text) {
        itemMaximumWidthText = text;
        requestLayout();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> listener) {
        onWheelChangeListener = listener;
    }

    public void setDataList(List<T> list) {
        dataList = list == null ? new ArrayList<T>() : list;
        scroller.forceFinished(true);
        currentPosition = clamp(currentPosition);
        offset = currentPosition * itemHeight;
        invalidate();
    }

    /**
     * Moves the wheel to the row, clamped to the list; the listener is not told, as the user did
     * not pick it.
     */
    public void selectPosition(int position, boolean smoothScroll) {
        position = clamp(position);
        scroller.forceFinished(true);
        if (smoothScroll) {
            // Scrolls from the current offset by the rest of the way; with 100-pixel rows, going
            // from row 1 to row 4 gives dy 300.
            scroller.startScroll(0, Math.round(offset), 0, Math.round(position * itemHeight - offset));
            flinging = false;
            postOnAnimation(scrollRunnable);
        } else {
            offset = position * itemHeight;
            invalidate();
        }
        currentPosition = position;
    }

    private int clamp(int position) {
        // With an empty list, size - 1 is -1, and the max with 0 still gives 0, so a position is
        // never negative.
        return Math.max(0, Math.min(position, dataList.size() - 1));
    }

    /**
     * Runs the scroll; when a fling stops, the nearest row is picked.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else if (flinging) {
                pick(Math.round(offset / itemHeight));
            } else {
                // A smooth selectPosition ends here: offset is set exactly to the chosen row,
                // which undoes any rounding of the start and the distance.
                offset = currentPosition * itemHeight;
                invalidate();
            }
        }
    };

    private void pick(int position) {
        position = clamp(position);
        offset = position * itemHeight;
        currentPosition = position;
        invalidate();
        // The listener hears every pick, even when the row did not change; an empty list has no
        // item to report.
        if (onWheelChangeListener != null && !dataList.isEmpty()) {
            onWheelChangeListener.onWheelChanged(dataList.get(position), position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false passes touches on an empty wheel on to the parent.
        if (dataList.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                // Stops the frame loop, so a fling the finger catches stays where it was stopped.
                removeCallbacks(scrollRunnable);
                lastTouchY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float max = (dataList.size() - 1) * itemHeight;
                // Moving the finger up raises offset toward later rows; offset is held between row
                // 0 and the last row.
                offset = Math.max(0, Math.min(max, offset + lastTouchY - event.getY()));
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Velocity is in pixels per second, capped at the system maximum; a slower release
                // counts as a drag and snaps at once.
                if (Math.abs(velocity) > minimumFlingVelocity) {
                    // Velocity is negated because an upward finger, with negative velocity, must
                    // raise offset; the bounds keep the fling inside the list.
                    scroller.fling(0, Math.round(offset), 0, -velocity, 0, 0, 0, (dataList.size() - 1) * itemHeight);
                    // End on a row boundary.
                    scroller.setFinalY(Math.round((float) scroller.getFinalY() / itemHeight) * itemHeight);
                    flinging = true;
                    postOnAnimation(scrollRunnable);
                } else {
                    // Example: with 40-pixel rows, a release at offset 130 gives 3.25, so row 3.
                    pick(Math.round(offset / itemHeight));
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String widest = itemMaximumWidthText != null ? itemMaximumWidthText : "";
        for (T item : dataList) {
            String text = String.valueOf(item);
            // Without a preset text, the longest item by character count, not by drawn width, sets
            // the width.
            if (itemMaximumWidthText == null && text.length() > widest.length()) {
                widest = text;
            }
        }
        int width = (int) Math.ceil(textPaint.measureText(widest)) + getPaddingLeft() + getPaddingRight();
        // The height is exactly five rows plus padding, so two rows show above and two below the
        // centre row.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreY = getHeight() / 2f;
        float centreX = getWidth() / 2f;
        canvas.drawLine(0, centreY - itemHeight / 2f, getWidth(), centreY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centreY + itemHeight / 2f, getWidth(), centreY + itemHeight / 2f, linePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < dataList.size(); i++) {
            // Row i sits i rows below the centre, shifted up by offset; rows more than a row
            // outside the view are skipped.
            float y = centreY + i * itemHeight - offset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // The value is 0 at the centre and 1 at 2.5 rows away or more; one row away gives 0.4,
            // so alpha is 255 * (1 - 0.28) = 183.
            float distance = Math.min(1f, Math.abs(y - centreY) / (itemHeight * (VISIBLE_ITEMS / 2f)));
            // setColor also sets alpha, so the fade must be applied after it.
            textPaint.setColor(Math.abs(y - centreY) < itemHeight / 2f ? Color.BLACK : Color.GRAY);
            textPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.drawText(String.valueOf(dataList.get(i)), centreX, y + baseline, textPaint);
        }
    }

    public interface OnWheelChangeListener<T> {
        void onWheelChanged(T item, int position);
    }
}
