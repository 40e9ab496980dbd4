/*
 * Tab listener that, on selection, passes the drag view's focusedId to its onDelete, so the call
 * targets whichever mark is focused at that moment; it does nothing without a thermal view or drag
 * view.
 */
package app.main;

import app.widget.movable.Tab;

import com.mitezo.uti120_mob.MainActivity;

/**
 * 对当前聚焦的标记调用 DragView 的删除操作。
 */
public class RefreshDragViewListener implements Tab.TabListener {
    public final MainActivity activity;

    public RefreshDragViewListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        if (activity.thermalView != null && activity.thermalView.dragView != null) {
            activity.thermalView.dragView.onDelete(activity.thermalView.dragView.focusedId);
        }
    }

    @Override
    public void onDeselected() {
    }
}
