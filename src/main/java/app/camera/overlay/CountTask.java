/*
 * Measures one item on a worker thread. It flags the item as counting on the UI thread, converts
 * its display rectangle into frame-pixel bounds, and collects the frame pixels the item covers.
 * frameInfo.countTemper then returns a result pair, and the max, min and average readings are
 * stored on the item, or on its type 2 parent. The result pixels are scaled back to display
 * pixels. RefreshTask and then StopCountTask are posted to the info panel's view, so the panel and
 * drag layer update and the flag clears on the UI thread.
 */
package app.camera.overlay;

import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.beans.PixObj;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CountTask implements Runnable {
    public final CameraPreviewFragment fragment;
    public final DataObj dataObj;

    public CountTask(CameraPreviewFragment.CountHandler h, CameraPreviewFragment fragment, DataObj obj) {
        this.fragment = fragment;
        this.dataObj = obj;
    }

    @Override
    public void run() {
        try {
            fragment.infoPanel.root.post(new StartCountTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // 靠内边框
            int paddingW = AppUtils.dpToPx(CameraPreviewFragment.getActivity(fragment), 2);
            // Bounds move 2 dp inward and are divided by the scale to get frame pixels. Math.rint
            // rounds halves to even: with scaleX 4 and a 6-px inset, left 100 and right 300 give
            // postX1 = rint(26.5) = 26 and postX2 = rint(73.5) = 74.
            int postX1 = (int) Math.rint((dataObj.left + paddingW) / fragment.scaleX);
            int postX2 = (int) Math.rint((dataObj.right - paddingW) / fragment.scaleX);
            int postY1 = (int) Math.rint((dataObj.top + paddingW) / fragment.scaleY);
            int postY2 = (int) Math.rint((dataObj.bottom - paddingW) / fragment.scaleY);
            // 类型 1 不留内边距
            if (dataObj.type == 1) {
                postX1 = (int) Math.rint(dataObj.left / fragment.scaleX);
                postX2 = (int) Math.rint(dataObj.right / fragment.scaleX);
                postY1 = (int) Math.rint(dataObj.top / fragment.scaleY);
                postY2 = (int) Math.rint(dataObj.bottom / fragment.scaleY);
            }
            // 起点 终点
            PixObj startPix = new PixObj();
            PixObj endPix = new PixObj();
            // For line measurements, the two ends are the child items' top-left corners moved in
            // by 15 dp. The box runs from the lower child's left and top plus 15 dp to the other
            // child's right and bottom minus 15 dp.
            int intervalL = AppUtils.dpToPx(fragment.activity, 15);

            boolean isLineSub = false;
            // A type 2 item measures between its first two children, and a type 6 item under a
            // type 2 parent uses the parent's children, giving the same segment. Fewer than two
            // children throws, and the method skips to the refresh.
            if (dataObj.type == 2) {
                isLineSub = true;
                DataObj firstLine = dataObj.childList.get(0);
                DataObj secondLine = dataObj.childList.get(1);


                startPix.PostX = (int) Math.rint((firstLine.left + intervalL) / fragment.scaleX);
                startPix.PostY = (int) Math.rint((firstLine.top + intervalL) / fragment.scaleY);
                endPix.PostX = (int) Math.rint((secondLine.left + intervalL) / fragment.scaleX);
                endPix.PostY = (int) Math.rint((secondLine.top + intervalL) / fragment.scaleY);

                postX1 = (int) Math.rint(((firstLine.left < secondLine.left ? firstLine.left : secondLine.left) + intervalL) / fragment.scaleX);
                postX2 = (int) Math.rint(((firstLine.left < secondLine.left ? secondLine.right : firstLine.right) - intervalL) / fragment.scaleX);
                postY1 = (int) Math.rint(((firstLine.top < secondLine.top ? firstLine.top : secondLine.top) + intervalL) / fragment.scaleY);
                postY2 = (int) Math.rint(((firstLine.top < secondLine.top ? secondLine.bottom : firstLine.bottom) - intervalL) / fragment.scaleY);
            } else if (dataObj.type == 6 && dataObj.parentObj.type == 2) {
                isLineSub = true;
                DataObj firstLine = dataObj.parentObj.childList.get(0);
                DataObj secondLine = dataObj.parentObj.childList.get(1);

                startPix.PostX = (int) Math.rint((firstLine.left + intervalL) / fragment.scaleX);
                startPix.PostY = (int) Math.rint((firstLine.top + intervalL) / fragment.scaleY);
                endPix.PostX = (int) Math.rint((secondLine.left + intervalL) / fragment.scaleX);
                endPix.PostY = (int) Math.rint((secondLine.top + intervalL) / fragment.scaleY);

                postX1 = (int) Math.rint(((firstLine.left < secondLine.left ? firstLine.left : secondLine.left) + intervalL) / fragment.scaleX);
                postX2 = (int) Math.rint(((firstLine.left < secondLine.left ? secondLine.right : firstLine.right) - intervalL) / fragment.scaleX);
                postY1 = (int) Math.rint(((firstLine.top < secondLine.top ? firstLine.top : secondLine.top) + intervalL) / fragment.scaleY);
                postY2 = (int) Math.rint(((firstLine.top < secondLine.top ? secondLine.bottom : firstLine.bottom) - intervalL) / fragment.scaleY);
            }

            PixObj centerPix = new PixObj();
            // The sum is halved with integer division before rint, so the center truncates; for
            // example, 26 + 75 gives 50.
            centerPix.PostX = (int) Math.rint((postX1 + postX2) / 2);
            centerPix.PostY = (int) Math.rint((postY1 + postY2) / 2);
            PixObj startPostPix = new PixObj();
            startPostPix.PostX = postX1;
            startPostPix.PostY = postY1;
            PixObj endPostPix = new PixObj();
            endPostPix.PostX = postX2;
            endPostPix.PostY = postY2;

            List<PixObj> pixs = new ArrayList<>();

            // Upper bounds are exclusive. A box that collapses to zero width or height adds no
            // pixels. A line's box runs from one end's pixel to the other's and includes both, so
            // an axis-aligned line still has pixels.
            for (int i = postY1; i < (isLineSub ? postY2 + 1 : postY2); i++) {
                for (int j = postX1; j < (isLineSub ? postX2 + 1 : postX2); j++) {
                    PixObj obj = new PixObj();
                    obj.PostX = j;
                    obj.PostY = i;
                    if (dataObj.type == 4) {
                        boolean is = AppUtils.isInOval(obj, startPostPix, endPostPix, centerPix);
                        if (!is) {
                            continue;
                        }
                    } else if (dataObj.type == 3) {
                        // 类型 3 取范围内全部像素
                    } else {
                        if (isLineSub) {
                            boolean is = AppUtils.isOnLine(obj, startPix, endPix);
                            if (!is) {
                                continue;
                            }
                        } else {
                            // Type 1 adds the same center pixel once for each row of the box and
                            // nothing else; a box with no rows adds nothing.
                            if (dataObj.type == 1) {
                                pixs.add(centerPix);
                                break;
                            }
                            // Any other item, such as type 6 without a type 2 parent, adds no
                            // pixels.
                            continue;
                        }
                    }


                    pixs.add(obj);
                }
            }

            // countTemper replaces the list. Element 0 is used as the maximum, with its levTemper
            // as the average, and element 1 as the minimum.
            pixs = fragment.frameInfo.countTemper(pixs);

            if (pixs == null || pixs.size() < 2) {
                AppUtils.showToast(fragment.activity, fragment.dragView, "countTemper no data!");
                // Nothing to refresh, but the stop is still posted, so the item is counted again.
                fragment.infoPanel.root.post(new StopCountTask(this));
                return;
            }
            // 刷新位置
            for (PixObj pixObj : pixs) {
                // Scaling back truncates toward zero: a frame x of 26 at scaleX 4.21875 lands at
                // display x 109.
                pixObj.PostX = (int) ((double) (pixObj.PostX) * fragment.scaleX);
                pixObj.PostY = (int) ((double) (pixObj.PostY) * fragment.scaleY);
            }


            // A line sub-item stores its results on the parent, so the parent's row and shape show
            // the line's values.
            if (dataObj.type == 6 && dataObj.parentObj.type == 2) {
                dataObj.parentObj.maxPix = pixs.get(0);
                dataObj.parentObj.minPix = pixs.get(1);
                dataObj.parentObj.averageTemp = dataObj.parentObj.maxPix.levTemper;
                dataObj.parentObj.maxTemp = dataObj.parentObj.maxPix.mTemper;
                dataObj.parentObj.minTemp = dataObj.parentObj.minPix.mTemper;
            } else {
                dataObj.maxPix = pixs.get(0);
                dataObj.minPix = pixs.get(1);
                dataObj.averageTemp = dataObj.maxPix.levTemper;
                dataObj.maxTemp = dataObj.maxPix.mTemper;
                dataObj.minTemp = dataObj.minPix.mTemper;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Posted even when the computation threw, so the panel is redrawn with whatever values
            // the item holds.
            if (fragment.infoPanel != null) {
                fragment.infoPanel.root.post(new RefreshTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Posted after the refresh, and posted tasks run in order on the UI thread, so the
            // flag clears only after the refresh has run.
            fragment.infoPanel.root.post(new StopCountTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
