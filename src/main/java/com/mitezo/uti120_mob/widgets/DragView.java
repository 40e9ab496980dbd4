/*
 * Hosts draggable, resizable items on a relative layout and keeps them in itemViews in the order
 * they were added. addObject picks a move callback by the item's type and hands it to addItem,
 * which wraps the view in a MoveLinearLayout, gives it the next identity and places it by margins.
 * For type 2 it first adds two end-point items plus a group handle that stays at their average
 * position. Moving the handle shifts both end points. Focus, titles, deletion and the line drawn
 * between end points all look items up by identity in that shared list.
 */
package com.mitezo.uti120_mob.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.widget.movable.DragClickListener;
import app.widget.movable.MoveLinearLayout;
import app.widget.movable.PressableView;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.DataObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 拖拽View的容器
 */
public class DragView extends RelativeLayout implements MoveLinearLayout.DeleteListener, MoveLinearLayout.FocusListener {
    /**
     * Created lazily in onDraw on its first call and reused afterwards for the group lines.
     */
    public Paint paint;
    /**
     * Last measured size of this container, refreshed in onDraw and passed to every item as its
     * maximum size.
     */
    public int width = 0;
    public int height = 0;

    /**
     * Last identity handed out by addItem, so identities start at 1 and are never reused while
     * this view lives.
     */
    public int identityCounter = 0;
    /**
     * Every item currently on screen, in insertion order; titles are numbered in this order and
     * lookups scan it linearly by identity.
     */
    public List<MoveLinearLayout> itemViews;

    /**
     * Fallback item size used by addObject when the data's minimum width or height is zero or
     * negative.
     */
    public int defaultHeight = 60;
    public int defaultWidth = 60;

    /**
     * When true, addItem skips creating a delete label, so the item gets whatever deleteView
     * already holds (possibly null).
     */
    public boolean noDeleteButton = false;
    /**
     * Size of the delete label pinned at the top right, also passed to every item in onDraw as its
     * delete threshold.
     */
    public int deleteWidth = 180;
    public int deleteHeight = 90;
    public Context context;
    public TextView deleteView;
    /**
     * Notified after a top-level item and its children have been removed, with the removed item's
     * identity.
     */
    public MoveLinearLayout.DeleteListener deleteListener;

    /**
     * Each constructor only defers to init, so the item list and click listener exist however the
     * view is inflated.
     */
    public DragView(Context context) {
        super(context);
        init(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    private void setMinHeight(int height) {
        defaultHeight = height;
    }

    private void setMinWidth(int width) {
        this.defaultWidth = width;
    }

    /**
     * Identity last reported through onFocusChanged; focusedItem keeps the matching item, or stays
     * as it was when no item matches.
     */
    public int focusedId = -1;
    public MoveLinearLayout focusedItem = null;

    /**
     * Turns on the spots of each item whose data id matches one of obj's children, so a focused
     * group also shows its end points; a missing child list or a lookup failure just leaves spots
     * off.
     */
    private void setObjViewFocused(DataObj obj) {
        if (obj != null) {
            try {
                if (obj.childList != null) {
                    for (DataObj sub : obj.childList) {
                        int count = itemViews.size();
                        for (int i = 0; i < count; i++) {
                            MoveLinearLayout item = itemViews.get(i);
                            if (item.data.id == sub.id) {
                                item.showSpots(true);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int rotation;

    /**
     * Turns every item's title the opposite way to the screen rotation (90 to -90, 180 to -180,
     * 270 to 90) so the text stays upright; other values turn titles back to 0. A repeated value
     * returns early without animating.
     */
    public void rotateTitles(int rotation) {
        if (this.rotation == rotation) return;
        this.rotation = rotation;
        int targetRotate = 0;
        switch (rotation) {
            case 0:
                targetRotate = 0;
                break;
            case 90:
                targetRotate = -90;
                break;
            case 180:
                targetRotate = -180;
                break;
            case 270:
                targetRotate = 90;
                break;
        }
        for (MoveLinearLayout mll : itemViews) {
            float current = mll.getTitleView().getRotation();
            // Animates in 200 ms from the current angle through the midpoint to the target; for
            // example from 0 to -90 the keyframes are 0, -45, -90.
            ObjectAnimator oa = ObjectAnimator.ofFloat(mll.getTitleView(), "rotation", current, (current + targetRotate) / 2, targetRotate);
            oa.setDuration(200);
            oa.start();
        }
    }

    /**
     * Builds the item and its move callback for objAttr, adds it and returns objAttr with its id
     * filled in, or null when the limit is reached. For type 2 the end-point items are added
     * before the group handle, so they get lower identities.
     */
    public DataObj addObject(final View obj, final DataObj objAttr, final MoveLinearLayout.RectChangeListener listener) {
        MoveLinearLayout.RectChangeListener callBack = null;
        int count = 0;
        for (MoveLinearLayout v : itemViews) {
            if (v.data.isParent) {
                count++;
            }
        }
        // Only top-level items are counted, so once six exist the seventh is refused with a toast
        // and nothing is added.
        if (count > 5) {
            AppUtils.showToast(getContext(), "\u63d0\u793a\uff1a\u6700\u591a\u53ea\u80fd\u6dfb\u52a06\u4e2a\u56fe\u5f62\uff01");
            return null;
        }
        final int subSize = AppUtils.dpToPx(getContext(), 40);// size of the group's own handle
        final int subgpSize = AppUtils.dpToPx(getContext(), 30);// size of each end point
        final int subgpMargin = AppUtils.dpToPx(getContext(), 100);// offset between the default end points
        // type 2 is a group of two end points joined by a line
        if (2 == objAttr.type) {
            // Handles the end points of a group: type 1 events are passed to the caller's
            // listener, and type 2 events check spacing and then re-centre the group handle.
            MoveLinearLayout.RectChangeListener childCallBack = new MoveLinearLayout.RectChangeListener() {
                @Override
                public void onRectChanged(DataObj dataObj, int id, int left, int right, int top, int bottom) {
                    switch (dataObj.eventType) {
                        case 1:
                            if (listener != null) {
                                listener.onRectChanged(dataObj, id, left, right, top, bottom);
                            }
                            break;
                        case 2:
                            // The moved end point's parent holds the sibling list, which includes
                            // the moved point itself, so the average below covers every end point
                            // of the group.
                            List<DataObj> currentChildList = dataObj.parentObj.childList;
                            int num = 0;
                            int midLeft = 0;
                            int mid_top = 0;
                            if (currentChildList != null) {
                                for (DataObj child : currentChildList) {
                                    midLeft += child.left;
                                    mid_top += child.top;
                                    num++;
                                    int disX = Math.abs(dataObj.left - child.left);
                                    int disY = Math.abs(dataObj.top - child.top);
                                    double dis = Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
                                    // end points too close to each other: undo the move
                                    if (dataObj.id != child.id && dis < subgpMargin / 2) {
                                        for (MoveLinearLayout item : itemViews) {
                                            if (item.data.id != dataObj.id) {
                                                continue;
                                            }
                                            item.data.left -= dataObj.dx;
                                            item.data.right -= dataObj.dx;
                                            item.data.top -= dataObj.dy;
                                            item.data.bottom -= dataObj.dy;
                                            item.restoreBounds(item.data);
                                            break;
                                        }
                                        return;
                                    }
                                }
                            }
                            if (num > 0) {
                                midLeft = midLeft / num;
                                mid_top = mid_top / num;
                            }
                            // The handle is placed at the average left and top of the end points;
                            // with end points at (0,0) and (300,300) its rect starts at (150,150)
                            // and is subSize square.
                            dataObj.parentObj.left = midLeft;
                            dataObj.parentObj.right = midLeft + subSize;
                            dataObj.parentObj.top = mid_top;
                            dataObj.parentObj.bottom = mid_top + subSize;
                            for (MoveLinearLayout item : itemViews) {
                                if (item.data.id != dataObj.parentObj.id) {
                                    continue;
                                }
                                item.applyData(dataObj.parentObj);
                                break;
                            }
                            break;
                    }
                }

            };
            // Handles the group handle: type 1 events go to the caller's listener, and type 2
            // events carry the handle's last move in dx and dy.
            MoveLinearLayout.RectChangeListener groupCallBack = new MoveLinearLayout.RectChangeListener() {
                @Override
                public void onRectChanged(DataObj dataObj, int id, int left, int right, int top, int bottom) {
                    switch (dataObj.eventType) {
                        case 1:
                            if (listener != null) {
                                listener.onRectChanged(dataObj, id, left, right, top, bottom);
                            }
                            break;
                        case 2:
                            boolean exceedLimit = false;
                            // Tests each end point shifted by the same dx and dy against its own
                            // bounds check and stops at the first one that would fall outside.
                            if (dataObj.childList != null) {
                                for (DataObj subDataObj : dataObj.childList) {
                                    if (exceedLimit) break;
                                    for (MoveLinearLayout item : itemViews) {
                                        if (item.data.id == subDataObj.id) {
                                            if (item.isOutOfBounds(item.data.left + dataObj.dx, item.data.top + dataObj.dy, item.data.right + dataObj.dx, item.data.bottom + dataObj.dy)) {
                                                exceedLimit = true;
                                            }
                                            break;
                                        }
                                    }

                                }
                            }
                            // If any end point would leave the bounds, the handle's move is undone
                            // instead, so the handle and its end points never get out of step.
                            if (exceedLimit) {
                                for (MoveLinearLayout item : itemViews) {
                                    if (item.data.id != dataObj.id) {
                                        continue;
                                    }
                                    item.data.left -= dataObj.dx;
                                    item.data.right -= dataObj.dx;
                                    item.data.top -= dataObj.dy;
                                    item.data.bottom -= dataObj.dy;
                                    item.restoreBounds(item.data);
                                    break;
                                }
                            } else {
                                // Otherwise every end point is moved by the handle's offset and
                                // its view is updated from the new data.
                                if (dataObj.childList != null) {
                                    for (DataObj subDataObj : dataObj.childList) {
                                        for (MoveLinearLayout item : itemViews) {
                                            if (item.data.id == subDataObj.id) {
                                                item.data.left += dataObj.dx;
                                                item.data.right += dataObj.dx;
                                                item.data.top += dataObj.dy;
                                                item.data.bottom += dataObj.dy;
                                                item.applyData(item.data);
                                                break;
                                            }
                                        }

                                    }
                                }
                            }
                            break;
                    }
                }
            };
            // Stored groups reuse their end-point data; each gets an empty pressable view at the
            // fixed end-point size and the child callback.
            if (objAttr.childList != null && objAttr.childList.size() > 0) {
                for (DataObj sub : objAttr.childList) {
                    View subView = new PressableView(getContext());
                    subView.setBackground(null);
                    addItem(subView, sub, subgpSize, subgpSize, childCallBack);
                }
            } else {
                // A new group gets exactly two end points, the second offset diagonally by
                // subgpMargin from the first, and its handle is placed at their average, as in the
                // move callback.
                objAttr.childList = new ArrayList<DataObj>();
                int num = 0;
                int midLeft = 0;
                int mid_top = 0;
                for (int i = 0; i < 2; i++) {
                    DataObj subObj = new DataObj();
                    subObj.parentObj = objAttr;
                    subObj.isParent = false;
                    subObj.isFixedSize = true;
                    subObj.whitebg = false;
                    subObj.type = 6;
                    subObj.left = objAttr.left + subgpMargin * i;
                    subObj.top = objAttr.top + subgpMargin * i;
                    subObj.minheight = subgpSize;
                    subObj.minwidth = subgpSize;
                    objAttr.childList.add(subObj);
                    View subView = new PressableView(getContext());
                    subView.setBackground(null);
                    addItem(subView, subObj, subgpSize, subgpSize, childCallBack);
                    midLeft += subObj.left;
                    mid_top += subObj.top;
                    num++;
                }
                if (num > 0) {
                    midLeft = midLeft / num;
                    mid_top = mid_top / num;
                }
                objAttr.left = midLeft;
                objAttr.right = midLeft + subSize;
                objAttr.top = mid_top;
                objAttr.bottom = mid_top + subSize;
            }
            callBack = groupCallBack;
        } else if (5 == objAttr.type) {
            // Type 5 items get no callback, so addItem reports nothing for them and their moves
            // reach no listener.
            callBack = null;
        } else {
            // Any other type only forwards type 1 events to the caller's listener.
            callBack = new MoveLinearLayout.RectChangeListener() {
                @Override
                public void onRectChanged(DataObj dataObj, int id, int left, int right, int top, int bottom) {
                    switch (dataObj.eventType) {
                        case 1:
                            if (listener != null) {
                                listener.onRectChanged(dataObj, id, left, right, top, bottom);
                            }
                            break;
                    }
                }
            };
        }

        // If either minimum is missing, both fall back to the defaults; a 0 by 40 request becomes
        // 60 by 60.
        int width = objAttr.minwidth;
        int height = objAttr.minheight;
        if (width <= 0 || height <= 0) {
            width = defaultWidth;
            height = defaultHeight;
        }
        addItem(obj, objAttr, width, height, callBack);
        return objAttr;
    }

    /**
     * Wraps view in a new MoveLinearLayout, sizes and positions it from obj, gives obj the next
     * identity, registers this container for delete and focus events and adds it to itemViews. It
     * then renumbers titles and reports the initial rect through listener. The sizes passed in act
     * as minimums.
     */
    public final DataObj addItem(View view, DataObj obj, final int defaultWidth, final int defaultHeight, final MoveLinearLayout.RectChangeListener listener) {
        MoveLinearLayout outer = new MoveLinearLayout(context);
        outer.rectListener = listener;
        outer.setClickable(true);
        outer.setMinHeight(defaultHeight);
        outer.setMinWidth(defaultWidth);
        outer.mode = obj.type;
        int myWidth = defaultWidth;
        int myHeight = defaultHeight;

        // The stored rect is grown to at least the minimum size, while a larger stored rect wins:
        // left 10 and right 40 with minimum 60 gives right 70 and width 60, but right 100 keeps
        // width 90.
        int ow = obj.right - obj.left;
        int oh = obj.bottom - obj.top;

        if (ow < myWidth) {
            obj.right = obj.left + myWidth;
        } else {
            myWidth = ow;
        }

        if (oh < myHeight) {
            obj.bottom = obj.top + myHeight;
        } else {
            myHeight = oh;
        }

        // each new item is shifted a little further than the previous one
        int idx = itemViews.size();
        // Only the margins get the shift, not obj, so the fourth item (index 3) is drawn 15 pixels
        // right of and below its data position.
        int step = 5;
        step = step * idx;
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                myWidth, myHeight);
        para.setMargins(obj.left + step, obj.top + step, 0, 0);
        outer.setLayoutParams(para);

        View v = LayoutInflater.from(context).inflate(R.layout.drag_sub_view,
                null);
        LinearLayout ll = v.findViewById(R.id.add_your_view_here);
        LinearLayout.LayoutParams subParas = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        ll.addView(view, subParas);
        // Items flagged for a white background swap the inflated layout's background to the
        // alternate drawable.
        if (obj.whitebg) {
            LinearLayout change_BG = v.findViewById(R.id.change_bg);
            change_BG.setBackgroundResource(R.drawable.corners_bg2);
        }
        outer.addView(v);
        outer.setFixedSize(obj.isFixedSize);
        outer.setOnDeleteMoveLayout(DragView.this);
        outer.setFocusListener(DragView.this);
        identityCounter++;
        // The same number is written to the view and to obj.id, which is how every lookup in this
        // class matches data to views.
        outer.setIdentity(identityCounter);
        obj.id = identityCounter;
        outer.data = obj;
        // Each added item creates and adds its own hidden delete label at the top right, and
        // deleteView keeps only the newest one, which is the label handed to this item.
        if (!noDeleteButton) {
            deleteView = new TextView(context);
            deleteView.setText("delete");
            deleteView.setBackgroundColor(Color.argb(99, 187, 0, 0));
            RelativeLayout.LayoutParams _lpara = new RelativeLayout.LayoutParams(
                    deleteWidth, deleteHeight);
            int rnb = RelativeLayout.ALIGN_PARENT_RIGHT;
            _lpara.addRule(rnb);
            rnb = RelativeLayout.ALIGN_PARENT_TOP;
            _lpara.addRule(rnb);
            deleteView.setLayoutParams(_lpara);
            deleteView.setGravity(Gravity.CENTER);
            deleteView.setVisibility(View.INVISIBLE);
            deleteView.setTextColor(Color.parseColor("#FFFFFF"));
            addView(deleteView);
        }
        outer.setDeleteView(deleteView);
        addView(outer);
        itemViews.add(outer);
        // Titles are renumbered for every item, since the new item's mode counter depends on how
        // many earlier items share it.
        updateTitles();
        outer.showTitle();
        // Fires the callback once with the starting rect, using whatever eventType obj already
        // has, so listeners see the item's initial position.
        if (outer.rectListener != null) {
            outer.rectListener.onRectChanged(obj, obj.id, obj.left, obj.right, obj.top, obj.bottom);
        }
        return obj;
    }

    @Override
    public void onFocusChanged(int id, boolean focus) {
        focusedId = id;
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            if (itemViews.get(i).getIdentity() == id) {
                focusedItem = itemViews.get(i);
                break;
            }
        }
        clearItemFocus();
        if (focusedItem == null) return;
        // An end point is resolved to its parent so that its siblings light up too; a top-level
        // item or an orphan end point uses its own data.
        DataObj tmpObj = focusedItem.data;// we need check the focused item's parent
        if (!tmpObj.isParent) {
            tmpObj = tmpObj.parentObj;
        }
        if (tmpObj == null) {
            tmpObj = focusedItem.data;
        }
        focusedItem.showSpots(focusedItem.mode != 2);
        setObjViewFocused(tmpObj);// show the children's spots too
    }

    /**
     * Called from every constructor; itemViews must exist before any other method runs, since all
     * of them iterate it without a null check.
     */
    public final void init(Context context) {
        this.context = context;
        itemViews = new ArrayList<MoveLinearLayout>();
        setOnClickListener(new DragClickListener(DragView.this));
    }

    /**
     * Refresh marker locations according to the model's data
     */
    public void refreshItem(DataObj model) {
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            MoveLinearLayout mv = itemViews.get(i);
            if (mv.getIdentity() == model.id) {
                mv.showPixMarkers(model);
            }
        }
    }

    /**
     * Removes every item, last one first
     */
    public void clearAll() {
        // Removing an end point removes its whole group, so the list can shrink by more than one
        // per step; the bounds check skips indexes that no longer exist.
        Log.d("clearAllObj", ">>>>>>>>>>>>clearAllObj>>>>>" + itemViews.size());
        int count = itemViews.size();
        for (int i = count - 1; i >= 0; i--) {
            if (i >= itemViews.size()) continue;
            MoveLinearLayout mv = itemViews.get(i);
            deleteItem(mv.getIdentity());
        }
    }

    /**
     * Names items by mode in list order, keeping a separate counter per mode: P for mode 1, L for
     * 2, R for 3 and O for 4. So a mode 1, mode 3, mode 1 sequence reads P1, R1, P2. Other modes
     * keep their current title.
     */
    public final void updateTitles() {
        int R = 0;
        int L = 0;
        int P = 0;
        int O = 0;
        for (MoveLinearLayout mll : itemViews) {
            String txt = null;
            switch (mll.mode) {
                case 1:
                    P += 1;
                    txt = "P" + P;
                    break;
                case 2:
                    L += 1;
                    txt = "L" + L;
                    break;
                case 3:
                    R += 1;
                    txt = "R" + R;
                    break;
                case 4:
                    O += 1;
                    txt = "O" + O;
                    break;
            }
            if (txt != null) {
                mll.setTitle(txt);
            }
        }
    }

    @Override
    public void onDelete(int id) {
        int count = itemViews.size();
        boolean found = false;
        for (int i = 0; i < count; i++) {
            if (itemViews.get(i).getIdentity() == id) {
                deleteItem(id);
                found = true;
                break;
            }
        }
        if (!found && count > 0) {
            deleteItem(itemViews.get(count - 1).getIdentity());
        }
    }

    /**
     * 删除对应id的item组件（MoveLinearLayout）
     */
    public final void deleteItem(int id) {
        try {
            int count = itemViews.size();
            for (int i = 0; i < count; i++) {
                MoveLinearLayout mv = itemViews.get(i);
                if (mv.getIdentity() == id) {
                    if (mv.data.isParent) {
                        if (mv.data.childList.size() > 0) {
                            for (DataObj sub : mv.data.childList) {
                                int subId = sub.id;
                                int subC = itemViews.size();
                                // Children are located by identity and removed from both the
                                // layout and the list before their markers and title views are
                                // refreshed.
                                for (int j = 0; j < subC; j++) {
                                    MoveLinearLayout subMv = itemViews.get(j);
                                    if (subMv.getIdentity() == subId) {
                                        AppUtils.removeFromParent(subMv);
                                        itemViews.remove(subMv);
                                        subMv.refreshMarkers();
                                        subMv.refreshTitleView();
                                        break;
                                    }
                                }
                            }
                        }
                        AppUtils.removeFromParent(mv);
                        itemViews.remove(mv);
                        mv.refreshMarkers();
                        mv.refreshTitleView();
                        updateTitles();
                        if (deleteListener != null) {
                            deleteListener.onDelete(mv.getIdentity());
                        }
                    } else {
                        if (mv.data.parentObj != null) {
                            deleteItem(mv.data.parentObj.id);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns spots off on every item; onFocusChanged calls this before turning on the spots it
     * wants.
     */
    public void clearItemFocus() {
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            MoveLinearLayout mv = itemViews.get(i);
            mv.showSpots(false);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffffffff);
            paint.setStrokeWidth(AppUtils.dpToPx(getContext(), 1));
            paint.setAntiAlias(true);
            paint.setDither(true);
        }
        width = this.getWidth();
        height = this.getHeight();

        if (itemViews != null) {
            int count = itemViews.size();
            for (int i = 0; i < count; i++) {
                DataObj model = itemViews.get(i).data;
                itemViews.get(i).setMaxSize(width, height);
                itemViews.get(i).setDeleteThreshold(deleteWidth, deleteHeight);
                // draw the line between the two end points of a group
                if (model.type == 2) {
                    List<DataObj> cL = model.childList;
                    // Only the first two children are joined, and groups with fewer than two are
                    // skipped.
                    if (cL == null || cL.size() < 2) continue;
                    DataObj leftC = model.childList.get(0);
                    DataObj rightC = model.childList.get(1);
                    // The line joins the end points' centres; rects (0,0,30,30) and
                    // (100,100,130,130) give a line from (15,15) to (115,115).
                    int c1x = (leftC.left + leftC.right) / 2;
                    int c1y = (leftC.top + leftC.bottom) / 2;
                    int c2x = (rightC.left + rightC.right) / 2;
                    int c2y = (rightC.top + rightC.bottom) / 2;
                    canvas.drawLine(c1x, c1y, c2x, c2y, paint);
                }
            }
        }
    }
}
