/*
 * Touch surface of the capture panel that consumes every touch event, records the down, move and
 * up positions and forwards them as integers to its callback. The callback must be a
 * VideoPreviewPanel.PanelTouchCallback, because each event casts to it. Through getPanel, the move
 * handling also switches the panel between photo and video mode. Only one switch can happen per
 * gesture, because swiping is cleared on down and set once a horizontal move passes the threshold.
 */
package app.camera.overlay;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.main.MainActivityBinder;
import app.util.AppUtils;
import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.R;

public class SwipeOverlayView extends RelativeLayout {

    public float touchX;
    public float touchY;
    /**
     * These hold the position of the last ACTION_DOWN; deltaX and deltaY are measured from it.
     */
    public float startX;
    public float startY;
    public float deltaX;
    public float deltaY;
    /**
     * This is the horizontal distance in pixels that a move must exceed, taken from 25 dp at
     * construction.
     */
    public int swipeThreshold;
    public boolean swiping;
    public TouchCallback touchListener;

    public SwipeOverlayView(Context context) {
        super(context);
        swipeThreshold = AppUtils.dpToPx(getContext(), 25.0F);
    }

    public void setTouchListener(TouchCallback listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                swiping = false;
                startX = x;
                startY = y;
                touchX = x;
                touchY = y;
                if (touchListener != null) {
                    ((VideoPreviewPanel.PanelTouchCallback) touchListener).onTouchDown((int) touchX, (int) touchY);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touchX = x;
                touchY = y;
                deltaX = touchX - startX;
                deltaY = touchY - startY;
                if (touchListener != null) {
                    ((VideoPreviewPanel.PanelTouchCallback) touchListener).onTouchMove((int) touchX, (int) touchY);
                    
                    // A horizontal swipe toggles the capture mode and the main button icon
                    if (!swiping && Math.abs(deltaX) > swipeThreshold && Math.abs(deltaX) > Math.abs(deltaY)) {
                        // A rightward swipe leaves video mode, but only while recordingState is 0.
                        if (deltaX > swipeThreshold) {
                            VideoPreviewPanel panel = ((VideoPreviewPanel.PanelTouchCallback) touchListener).getPanel();
                            if (panel.captureMode == 1 && panel.recordingState == 0) {
                                panel.captureMode = 0;
                                panel.videoButton.root.setBackground(panel.context.getDrawable(R.drawable.ic_btn_photo));
                                panel.highlightPage(0);
                                if (panel.host != null) {
                                    // host must be a MainActivityBinder for this cast, and
                                    // recording is stopped only when a host is set.
                                    MainActivity.stopRecording(((MainActivityBinder) panel.host).activity);
                                }
                            }
                        } else if (deltaX < swipeThreshold) {
                            VideoPreviewPanel panel = ((VideoPreviewPanel.PanelTouchCallback) touchListener).getPanel();
                            if (panel.captureMode == 0) {
                                panel.captureMode = 1;
                                panel.videoButton.root.setBackground(panel.context.getDrawable(R.drawable.ic_btn_video_start));
                                panel.highlightPage(1);
                            }
                        }
                        // This is set even when the mode did not change, such as a right swipe
                        // while recordingState is non-zero, so the rest of the gesture cannot
                        // switch modes.
                        swiping = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                touchX = x;
                touchY = y;
                if (touchListener != null) {
                    ((VideoPreviewPanel.PanelTouchCallback) touchListener).onTouchUp((int) touchX, (int) touchY);
                }
                break;
            }
        }
        // Every event triggers a redraw, and returning true keeps this view receiving the rest of
        // the gesture after ACTION_DOWN.
        invalidate();
        return true;
    }

    /**
     * This is an empty marker type; onTouchEvent only works with
     * VideoPreviewPanel.PanelTouchCallback implementations.
     */
    public interface TouchCallback {
    }
}
