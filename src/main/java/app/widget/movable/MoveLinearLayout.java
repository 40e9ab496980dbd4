/*
 * A RelativeLayout box that the user drags to move it, or drags by a corner or edge to resize it,
 * inside the area from 0 to maxWidth by 0 to maxHeight of its parent RelativeLayout. ACTION_DOWN
 * sorts the touch into a touchArea code from 17 to 25, ACTION_MOVE turns raw finger deltas into
 * new boundLeft/Right/Top/Bottom values through the stretch methods or a plain shift, and those
 * bounds are written back as layout margins and size. notifyChange copies the bounds into the
 * shared data object and reports them to rectListener, with eventType 0 on down, 2 on move and 1
 * on up. The title and the min/max markers are added to the parent as siblings, so they are
 * removed and re-added whenever the box changes.
 */
package app.widget.movable;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.beans.PixObj;

/**
 * 可移动布局控件
 */
public class MoveLinearLayout extends RelativeLayout
{
    //上次触摸点的位置
    public int lastX;
    /**
     * Raw screen coordinates of the previous event; each move measures its delta from these.
     */
    public int lastY;

    //拉伸 移动边界
    public int boundLeft, boundRight, boundTop, boundBottom;

    //触摸到哪边
    public int touchArea = 0;

    /**
     * Handle views are looked up lazily by showSpots among this layout's children, so they stay
     * null until the handle layout has been inflated into it.
     */
    public View leftSpot;
    public View rightSpot;
    public View topSpot;
    public View bottomSpot;
    public View centerSpot;

    public View leftTopSpot;
    public View rightTopSpot;
    public View leftBottomSpot;
    public View rightBottomSpot;

    /**
     * Called with true on every ACTION_UP.
     */
    public FocusListener focusListener;
    //编号
    public int identity = 0;
    //边界宽度
    public int edgeSize = AppUtils.dpToPx(getContext(), 20);
    //最小高度
    public int minHeight = 120;
    //最小宽度
    public int minWidth = 180;
    //是否检测四边
    public boolean edgeCheckEnabled = false;
    //是否检测四角
    public boolean cornerCheckEnabled = true;
    //是否启用最小尺寸翻转
    public boolean snapEnabled = true;
    //最小尺寸
    public int minSize = AppUtils.dpToPx(getContext(), 30);
    //是否允许删除区
    public boolean deleteEnabled = false;
    //是否固定大小
    public boolean fixedSize = false;
    //删除监听
    public DeleteListener deleteListener;
    //删除区域
    public int deleteHeight = 0;
    /**
     * Set by setDeleteThreshold; a moved box counts as over the delete zone when its right edge
     * passes deleteWidth and its top is above deleteHeight.
     */
    public int deleteWidth = 0;
    /**
     * Latch that lets onDelete fire once per entry into the delete zone; it re-arms only after the
     * box is pulled back more than 10 px.
     */
    public boolean deleteTigger = false;
    //数据
    public DataObj data;
    //删除视图
    public View deleteView = null;
    //最大宽高
    public int maxHeight = 900;
    /**
     * Right and bottom limits in parent coordinates; the left and top limits are always 0.
     */
    public int maxWidth = 500;
    public String title;//标题

    //模式
    public int mode;

    /**
     * Lives in the parent layout, not inside this box; see showTitle.
     */
    public TextView titleView;
    /**
     * Receives bounds from notifyChange in the order left, right, top, bottom.
     */
    public RectChangeListener rectListener;

    /**
     * data stays null after construction and must be assigned before any touch, because
     * ACTION_DOWN calls notifyChange, which writes into it.
     */
    public MoveLinearLayout(Context context)
    {
        super(context);

    }

    /**
     * Corner handles are shown or set INVISIBLE first. Only vertex mode goes further, toggling the
     * centre handle and then forcing the corners GONE. The edge handles are looked up but never
     * shown or hidden here.
     */
    public void showSpots(boolean show)
    {
        if (centerSpot == null)
            centerSpot = this.findViewById(R.id.spotC);

        if (leftSpot == null)
            leftSpot = this.findViewById(R.id.spotL);
        if (rightSpot == null)
            rightSpot = this.findViewById(R.id.spotR);
        if (topSpot == null)
            topSpot = this.findViewById(R.id.spotT);
        if (bottomSpot == null)
            bottomSpot = this.findViewById(R.id.spotB);

        if (leftTopSpot == null)
            leftTopSpot = this.findViewById(R.id.spotL_T);
        if (rightTopSpot == null)
            rightTopSpot = this.findViewById(R.id.spotR_T);
        if (leftBottomSpot == null)
            leftBottomSpot = this.findViewById(R.id.spotL_B);
        if (rightBottomSpot == null)
            rightBottomSpot = this.findViewById(R.id.spotR_B);

        if (show)
        {
            if (leftTopSpot != null)
                leftTopSpot.setVisibility(View.VISIBLE);
            if (rightTopSpot != null)
                rightTopSpot.setVisibility(View.VISIBLE);
            if (leftBottomSpot != null)
                leftBottomSpot.setVisibility(View.VISIBLE);
            if (rightBottomSpot != null)
                rightBottomSpot.setVisibility(View.VISIBLE);
            // Non-vertex modes stop here, with the corners as just set.
            if (mode != DataObj.TYPE_Vertex)
                return;
            setViewVisible(centerSpot, true);
        }
        else
        {
            if (leftTopSpot != null)
                leftTopSpot.setVisibility(View.INVISIBLE);
            if (rightTopSpot != null)
                rightTopSpot.setVisibility(View.INVISIBLE);
            if (leftBottomSpot != null)
                leftBottomSpot.setVisibility(View.INVISIBLE);
            if (rightBottomSpot != null)
                rightBottomSpot.setVisibility(View.INVISIBLE);
            if (mode != DataObj.TYPE_Vertex)
                return;
            setViewVisible(centerSpot, false);
        }
        // Reached only in vertex mode: the corners are set GONE whichever way show went, so a
        // vertex box only ever shows its centre handle.
        setViewVisible(leftTopSpot, false);
        setViewVisible(rightTopSpot, false);
        setViewVisible(leftBottomSpot, false);
        setViewVisible(rightBottomSpot, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The codes are 17 top-left, 18 top-right, 19 bottom-left, 20 bottom-right, 21 top, 22
        // left, 23 bottom, 24 right and 25 move.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Bounds are reseeded from the real frame at each down, so stretches start from
                // where the box actually is.
                boundLeft = this.getLeft();
                boundRight = this.getRight();
                boundTop = this.getTop();
                boundBottom = this.getBottom();
                // 保存触摸的位置，并获取当前控件的参数
                lastY = (int) event.getRawY();
                lastX = (int) event.getRawX();
                // View-local coordinates are used only for the hit test. Example: edgeSize 60 px,
                // width 300, touch at x 250 gives 300-250 = 50 < 60, so the touch counts as on the
                // right side.
                int touchDownX = (int) event.getX();
                int touchDownY = (int) event.getY();
                int lastLeft = getLeft();
                int lastRight = getRight();
                int lastBottom = getBottom();
                int lastTop = getTop();
                if (!fixedSize)
                {
                    // Corner tests run before edge tests, so a touch within edgeSize of two sides
                    // is always a corner. cornerCheckEnabled gates corners and edgeCheckEnabled gates
                    // edges. With both off, every touch moves the box.
                    if (cornerCheckEnabled && touchDownX < edgeSize && touchDownY < edgeSize)//左上角
                    {
                        touchArea = 17;
                        requestLayout();
                    }
                    else if (cornerCheckEnabled && touchDownY < edgeSize && (lastRight - lastLeft - touchDownX) < edgeSize)//右上角
                    {
                        touchArea = 18;
                        requestLayout();
                    }
                    else if (cornerCheckEnabled && touchDownX < edgeSize && (lastBottom - lastTop - touchDownY) < edgeSize)//左下角
                    {
                        touchArea = 19;
                        requestLayout();
                    }
                    else if (cornerCheckEnabled && (lastRight - lastLeft - touchDownX) < edgeSize && (lastBottom - lastTop - touchDownY) < edgeSize)//右下角
                    {
                        touchArea = 20;
                        requestLayout();
                    }
                    else if (edgeCheckEnabled && touchDownX < edgeSize)//左边
                    {
                        touchArea = 22;
                        requestLayout();
                    }
                    else if (edgeCheckEnabled && touchDownY < edgeSize)//顶边
                    {
                        touchArea = 21;
                        requestLayout();
                    }
                    else if (edgeCheckEnabled && (lastRight - lastLeft - touchDownX) < edgeSize)//右边
                    {
                        touchArea = 24;
                        requestLayout();
                    }
                    else if (edgeCheckEnabled && (lastBottom - lastTop - touchDownY) < edgeSize)//底边
                    {
                        touchArea = 23;
                        requestLayout();
                    }
                    else
                    {
                        touchArea = 25;//中间
                    }
                }
                else touchArea = 25;
                // Down is reported as eventType 0 before any movement.
                notifyChange(0);
                break;
            case MotionEvent.ACTION_MOVE:
                int x2 = (int) event.getRawX();
                int y2 = (int) event.getRawY();
                int dx = x2 - lastX;
                int dy = y2 - lastY;

                data.dx = dx;
                data.dy = dy;
                // Updating the last position each time makes every move carry only the step since
                // the previous event.
                lastX = x2;
                lastY = y2;
                switch (touchArea)
                {
                    // stretchLeft may already turn 17 into 18 before stretchTop reads touchArea.
                    // stretchTop handles both codes, so a flip on both axes in one move ends at
                    // 20.
                    case 17://左上角
                        stretchLeft(dx);
                        stretchTop(dy);
                        break;
                    case 19://左下角
                        stretchLeft(dx);
                        stretchBottom(dy);
                        break;
                    case 18://右上角
                    {
                        stretchRight(dx);
                        stretchTop(dy);
                    }
                    break;
                    case 20://右下角
                        stretchRight(dx);
                        stretchBottom(dy);
                        break;
                    case 22://左边
                        stretchLeft(dx);
                        break;
                    case 21://顶边
                        stretchTop(dy);
                        break;
                    case 24://右边
                        stretchRight(dx);
                        break;
                    case 23://底边
                        stretchBottom(dy);
                        break;
                    // A move shifts all four sides by the same delta. Each clamp recomputes the
                    // opposite side from the current size, so the box keeps its size at a border.
                    // Example: left -5 with width 100 becomes left 0, right 100.
                    case 25://中间 移动
                        int left = getLeft() + dx;
                        int top = getTop() + dy;
                        int right = getRight() + dx;
                        int bottom = getBottom() + dy;
                        if (left < 0)
                        {
                            left = 0;
                            right = left + getWidth();
                        }
                        if (right > maxWidth)
                        {
                            right = maxWidth;
                            left = right - getWidth();
                        }
                        if (top < 0)
                        {
                            top = 0;
                            bottom = top + getHeight();
                        }
                        if (bottom > maxHeight)
                        {
                            bottom = maxHeight;
                            top = bottom - getHeight();
                        }

                        // Only the move case writes the bounds here; the stretch cases update them
                        // inside the stretch methods.
                        boundLeft = left;
                        boundRight = right;
                        boundTop = top;
                        boundBottom = bottom;
                        if (deleteEnabled)
                        {
                            // deleteView must have been set through setDeleteView when deletion is
                            // enabled, because it is used without a null check.
                            deleteView.setVisibility(View.VISIBLE);
                            // Example: maxWidth 500 and setDeleteThreshold(100, 80) give
                            // deleteWidth 400, so a box with right 420 and top 50 triggers.
                            if (!deleteTigger && boundRight > deleteWidth && boundTop < deleteHeight)
                            {
                                //防止多次触发
                                deleteTigger = true;
                                //移除刻度 后触发删除监听器
                                refreshMarkers();
                                Log.e("MoveLinearLayout", "center: oriRight" + boundRight + "  mDeleteWidth" + deleteWidth + "  oriTop" + boundTop + "  mDeleteHeightv" + deleteHeight);
                                if (deleteListener != null)
                                {
                                    deleteListener.onDelete(identity);
                                    deleteView.setVisibility(View.INVISIBLE);
                                }
                                // This leaves only the touchArea switch, so the change is still
                                // reported and the layout is still applied below.
                                break;
                            }
                            //如果往回拉，则响应事件
                            if (boundRight < (deleteWidth - 10) || boundTop > (deleteHeight + 10))
                                deleteTigger = false;
                        }
                        break;
                }
                // Move is reported as eventType 2, after the bounds have been finalised for this
                // step.
                notifyChange(2);

                // The bounds become the size, and the left/top margins place the box inside the
                // parent RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(boundRight - boundLeft, boundBottom - boundTop);
                layoutParams.setMargins(boundLeft, boundTop, 0, 0);
                this.setLayoutParams(layoutParams);

                showTitle();
                // The markers are taken down because they no longer match the moved region.
                refreshMarkers();
                break;
            case MotionEvent.ACTION_UP:
                // Up is reported as eventType 1, then the handles are restored and focus is
                // announced.
                notifyChange(1);
                if (deleteView != null)
                    deleteView.setVisibility(View.INVISIBLE);
                showSpots(true);

                if (focusListener != null)
                    focusListener.onFocusChanged(identity, true);
                requestLayout();
                break;
        }
        // Android sends the rest of a gesture to this view only if it returns true for
        // ACTION_DOWN, and that value comes from the default handling here.
        return super.onTouchEvent(event);
    }

    /**
     * Detaches both markers from the parent; showPixMarkers adds them again.
     */
    public void refreshMarkers()
    {
        AppUtils.removeFromParent(maxMarker);
        AppUtils.removeFromParent(minMarker);
    }

    /**
     * Created lazily by showPixMarkers.
     */
    public ImageView maxMarker;

    public ImageView minMarker;

    //拉伸底边
    public final void stretchBottom(int dy)
    {
        // The bottom edge is clamped to maxHeight. With snapping, a height below minSize flips the
        // drag to the top edge and sets the box to minSize centred on the old top. Example:
        // minSize 90, top 100 gives bottom 145, top 55, and the finger now drags the top edge.
        // Without snapping, the bottom is pushed down to keep minHeight.
        boundBottom += dy;
        if (boundBottom > maxHeight)
            boundBottom = maxHeight;

        if (snapEnabled)
        {
            if (boundBottom - boundTop < minSize)
            {
                if (touchArea == 23)//触点由底边到顶边
                {
                    touchArea = 21;
                    boundBottom = boundTop + minSize / 2;
                    boundTop = boundBottom - minSize;
                }
                else if (touchArea == 19)//由左下到左上
                {
                    touchArea = 17;
                    boundBottom = boundTop + minSize / 2;
                    boundTop = boundBottom - minSize;
                }
                else if (touchArea == 20)//由右下到右上
                {
                    touchArea = 18;
                    boundBottom = boundTop + minSize / 2;
                    boundTop = boundBottom - minSize;
                }
                // The flip can push the top above 0, so the box is moved down while keeping height
                // minSize.
                if (boundTop < 0)
                {
                    boundTop = 0;
                    boundBottom = boundTop + minSize;
                }
            }
        }
        else
        {
            if (boundBottom - boundTop < minHeight)
                boundBottom = boundTop + minHeight;
        }
    }

    /**
     * 设置即将删除区域的值
     */
    public void setDeleteThreshold(int width, int height)
    {
        //计算要消除的  删除区的宽度
        deleteWidth = maxWidth - width;
        // The delete zone is the strip right of deleteWidth and above deleteHeight. Example:
        // maxWidth 500 and width 100 give deleteWidth 400.
        deleteHeight = height;
    }

    public void setDeleteView(View deleteView)
    {
        this.deleteView = deleteView;
    }

    /**
     * 设置显示或隐藏
     */
    public final void setViewVisible(View v, boolean b)
    {
        if (v == null)
            return;
        // Hiding here uses GONE, which drops the view from layout, whereas the corner toggles in
        // showSpots use INVISIBLE.
        v.setVisibility(b ? VISIBLE : GONE);
    }

    public void restoreBounds(DataObj dataObj)
    {
        // Copies the bounds only and leaves the layout untouched; applyData does both.
        boundRight = dataObj.right;
        boundLeft = dataObj.left;
        boundTop = dataObj.top;
        boundBottom = dataObj.bottom;
    }

    public boolean isOutOfBounds(int left, int top, int right, int bottom)
    {
        // Reports whether any edge lies outside the area from 0 to maxWidth by 0 to maxHeight.
        if (left < 0)
            return true;
        if (top < 0)
            return true;
        if (right > maxWidth)
            return true;
        if (bottom > maxHeight)
            return true;
        return false;
    }

    public void refreshTitleView()
    {
        // Removes the title from the parent; showTitle adds it again.
        AppUtils.removeFromParent(titleView);
    }

    //拉伸左边
    public final void stretchLeft(int dx)
    {
        // Mirror of stretchRight. The left edge is clamped at 0. With snapping, a width below
        // minSize flips 22, 19 and 17 to 24, 20 and 18, and sets the box to minSize centred on the
        // old right edge. Example: minSize 90, right 300 gives left 255, right 345. Without
        // snapping, the left edge is pulled back to keep minWidth.
        boundLeft += dx;
        if (boundLeft < 0)
            boundLeft = 0;
        if (snapEnabled)
        {
            if (boundRight - boundLeft < minSize)
            {
                if (touchArea == 22)//左边部分为不可更改边，右边固定并移动位置 触点由左到右
                {
                    touchArea = 24;
                    boundLeft = boundRight - minSize / 2;
                    boundRight = boundLeft + minSize;
                }
                else if (touchArea == 19)//由左下到右下
                {
                    touchArea = 20;
                    boundLeft = boundRight - minSize / 2;
                    boundRight = boundLeft + minSize;
                }
                else if (touchArea == 17)//由左上到右上
                {
                    touchArea = 18;
                    boundLeft = boundRight - minSize / 2;
                    boundRight = boundLeft + minSize;
                }
                // The flip can push the right edge past maxWidth, so the box is shifted left while
                // keeping width minSize.
                if (boundRight > maxWidth)
                {
                    boundRight = maxWidth;
                    boundLeft = boundRight - minSize;
                }
            }
        }
        else if (boundRight - boundLeft < minWidth)
            boundLeft = boundRight - minWidth;
    }

    public void setMaxSize(int maxWidth, int maxHeight)
    {
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
    }

    //拉伸右边
    public final void stretchRight(int dx)
    {
        // The right edge is clamped at maxWidth. With snapping, a width below minSize flips 24, 20
        // and 18 to 22, 19 and 17, and sets the box to minSize centred on the old left edge.
        // Example: minSize 90, left 100 gives right 145, left 55.
        boundRight += dx;
        if (boundRight > maxWidth)
            boundRight = maxWidth;

        if (snapEnabled)
        {
            if (boundRight - boundLeft < minSize)
            {
                if (touchArea == 24)//右边部分为不可更改边，左边固定并移动位置 触点由右到左
                {
                    touchArea = 22;
                    boundRight = boundLeft + minSize / 2;
                    boundLeft = boundRight - minSize;
                }
                else if (touchArea == 20)//由右下到左下
                {
                    touchArea = 19;
                    boundRight = boundLeft + minSize / 2;
                    boundLeft = boundRight - minSize;
                }
                else if (touchArea == 18)//由右上到左上
                {
                    touchArea = 17;
                    boundRight = boundLeft + minSize / 2;
                    boundLeft = boundRight - minSize;
                }
                if (boundLeft < 0)
                {
                    boundLeft = 0;
                    boundRight = boundLeft + minSize;
                }
            }
        }
        else if (boundRight - boundLeft < minWidth)
            boundRight = boundLeft + minWidth;
    }

    //应用到控件上
    public void applyData(DataObj dataObj)
    {
        // Loads the saved bounds and applies them as layout params, then refreshes the title and
        // markers, just as a move step does.
        boundRight = dataObj.right;
        boundLeft = dataObj.left;
        boundTop = dataObj.top;
        boundBottom = dataObj.bottom;

        LayoutParams layoutParams = new LayoutParams(boundRight - boundLeft, boundBottom - boundTop);
        layoutParams.setMargins(boundLeft, boundTop, 0, 0);
        this.setLayoutParams(layoutParams);
        showTitle();
        refreshMarkers();

    }

    //拉伸顶边
    public final void stretchTop(int dy)
    {
        // With snapping, a height below minSize flips 17, 18 and 21 to 19, 20 and 23, and sets the
        // box to minSize centred on the old bottom. Without snapping, the top is pulled up to keep
        // minHeight.
        boundTop += dy;
        if (boundTop < 0)
            boundTop = 0;
        if (snapEnabled)
        {
            if (boundBottom - boundTop < minSize)
            {
                //顶边、左上、右上 翻转为底边、左下、右下
                if ((touchArea == 21 || touchArea == 17 || touchArea == 18))
                {
                    touchArea = touchArea == 17 ? 19 : touchArea == 18 ? 20 : 23;
                    boundTop = boundBottom - minSize / 2;
                    boundBottom = boundTop + minSize;
                }
                // The flip can push the bottom past maxHeight, so the box is shifted up while
                // keeping height minSize.
                if (boundBottom > maxHeight)
                {
                    boundBottom = maxHeight;
                    boundTop = boundBottom - minSize;
                }
            }
        }
        else if (boundBottom - boundTop < minHeight)
            boundTop = boundBottom - minHeight;

    }

    /**
     * 显示标题
     */
    public void showTitle()
    {
        // The title view is reused across calls. It is detached before being re-added because a
        // view can have only one parent.
        if (titleView == null)
        {
            titleView = new TextView(getContext());
            titleView.setBackground(getContext().getDrawable(R.drawable.shap_data_panel));
        }
        titleView.setText("" + title);
        titleView.setTextColor(Color.WHITE);
        AppUtils.removeFromParent(titleView);
        // Vertex boxes show no title.
        if (DataObj.TYPE_Vertex == mode)
            return;
        if (this.getParent() != null)
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            try
            {
                RelativeLayout root = (RelativeLayout) this.getParent();
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();

                int size = AppUtils.dpToPx(getContext(), 17);
                // The label is centred horizontally over the box. Example: leftMargin 100, width
                // 200 and size 51 px give left 100+100-25 = 175.
                int left = layoutParams.leftMargin + layoutParams.width / 2 - size / 2;

                // The label sits one label-height above the box when there is room, and otherwise
                // at the box's top.
                if (layoutParams.topMargin > size)
                    lp.setMargins(left, layoutParams.topMargin - size, 0, 0);
                else
                    lp.setMargins(left, layoutParams.topMargin, 0, 0);
                // Line mode puts the label near the vertical middle of the box instead.
                if (DataObj.TYPE_line == mode)
                    lp.setMargins(left, layoutParams.topMargin + layoutParams.height / 2 - size, 0, 0);

                // A parent that is not a RelativeLayout makes the cast fail; the exception is
                // printed and no title is shown.
                root.addView(titleView, lp);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public int getIdentity()
    {
        return identity;
    }

    public TextView getTitleView()
    {
        return titleView;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    public final void notifyChange(int eventType)
    {
        // The listener receives the same data instance that was just updated, plus the bounds in
        // left, right, top, bottom order.
        data.eventType = eventType;
        data.left = boundLeft;
        data.right = boundRight;
        data.top = boundTop;
        data.bottom = boundBottom;
        if (rectListener != null)
            rectListener.onRectChanged(data, identity, boundLeft, boundRight, boundTop, boundBottom);
    }

    /**
     * 显示标注值
     */
    public void showPixMarkers(DataObj data)
    {
        // The data parameter shadows the field, so markers come from the object passed in.
        if (data == null)
            return;

        if (maxMarker == null)
        {
            maxMarker = new ImageView(getContext());
            maxMarker.setBackground(getContext().getDrawable(R.drawable.ic_temper_max));
        }
        if (minMarker == null)
        {
            minMarker = new ImageView(getContext());
            minMarker.setBackground(getResources().getDrawable(R.drawable.ic_temper_min, null));
        }
        AppUtils.removeFromParent(maxMarker);
        AppUtils.removeFromParent(minMarker);

        // Each marker is 8 dp square and centred on its pixel. PostX/PostY are used directly as
        // parent margins. Example: at density 2 the marker is 16 px, so PostX 120 gives leftMargin
        // 112.
        int halfMarker = AppUtils.dpToPx(getContext(), 8) / 2;

        if (data.maxPix != null)
        {
            LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(getContext(), 8), AppUtils.dpToPx(getContext(), 8));
            PixObj maxPix = data.maxPix;
            layoutParams.leftMargin = maxPix.PostX - halfMarker;
            layoutParams.topMargin = maxPix.PostY - halfMarker;
            try
            {
                RelativeLayout root = (RelativeLayout) this.getParent();
                root.addView(maxMarker, layoutParams);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (data.minPix != null)
        {
            LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(getContext(), 8), AppUtils.dpToPx(getContext(), 8));
            PixObj minPix = data.minPix;
            layoutParams.leftMargin = minPix.PostX - halfMarker;
            layoutParams.topMargin = minPix.PostY - halfMarker;
            try
            {
                RelativeLayout root = (RelativeLayout) this.getParent();
                root.addView(minMarker, layoutParams);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void setFocusListener(FocusListener listener)
    {
        this.focusListener = listener;
    }

    public void setIdentity(int identity)
    {
        this.identity = identity;
    }

    public void setOnDeleteMoveLayout(DeleteListener listener)
    {
        deleteListener = listener;
    }


    public void setFixedSize(boolean fixed)
    {
        fixedSize = fixed;
    }

    public void setTitle(String title)
    {
        // Keeps the visible label and data.name in step with the new title.
        this.title = title;
        if (titleView != null)
            titleView.setText("" + this.title);
        if (data != null)
            data.name = this.title;
    }

    public void setMinHeight(int height)
    {
        this.minHeight = height;
        // A floor of three edge bands means the top and bottom hit bands, each edgeSize, leave a
        // middle band of at least edgeSize for moving. minHeight is used only when snapping is
        // off.
        if (minHeight < edgeSize * 3)
            minHeight = edgeSize * 3;
    }

    public void setMinWidth(int width)
    {
        this.minWidth = width;
        // Same floor as setMinHeight, across the width.
        if (minWidth < edgeSize * 3)
            minWidth = edgeSize * 3;
    }

    /**
     * 移除容器接口
     */
    public interface DeleteListener
    {
        void onDelete(int id);
    }

    /**
     * 控件焦点已改变接口
     */
    public interface FocusListener
    {
        void onFocusChanged(int id, boolean focused);
    }

    public interface RectChangeListener
    {
        /**
         * The bounds come in left, right, top, bottom order, not Android's usual left, top, right,
         * bottom.
         */
        void onRectChanged(DataObj data, int id, int oriLeft, int oriRight, int oriTop, int oriBottom);
    }

}
