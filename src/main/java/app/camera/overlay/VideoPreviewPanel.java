/*
 * Bottom capture panel built on PageView. createView lays out a swipe overlay with the central
 * photo and video button, an optional preview button on the right and a snapshot thumbnail on the
 * left; the constructor then adds two page dots at the top. captureMode, recordingState and the
 * dots together show photo or video mode: the overlay changes them on horizontal swipes, and
 * setRecordingState updates the button icon. Clicks on the preview and snapshot buttons are
 * debounced and passed to previewClickListener and snapshotClickListener.
 */
package app.camera.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.AppUtils;
import app.widget.movable.DebouncedClickListener;
import app.widget.movable.PageView;
import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;

import java.util.ArrayList;
import java.util.List;

public class VideoPreviewPanel extends PageView {

    public PhotoButton videoButton;
    public Button previewButton;
    public ImageThumbnail snapshotButton;
    public SwipeOverlayView layout;
    public PanelHost host;

    /**
     * The value 1 means video mode and 0 means photo mode; the swipe overlay and setRecordingState
     * depend on these values.
     */
    public int captureMode = 0;
    /**
     * A rightward swipe leaves video mode only while this is 0; setRecordingState stores it.
     */
    public int recordingState = 0;
    public int rotation;
    public List<ImageView> pageDots = new ArrayList<>();

    /**
     * These are read at click time, so they can be assigned after createView; when null, the click
     * is ignored.
     */
    public View.OnClickListener snapshotClickListener;
    public View.OnClickListener previewClickListener;

    public VideoPreviewPanel(Context context) {
        super(context);
        
        // layout must already be set here, so createView has to have run during super(context).
        // Fields without initialisers keep what createView assigned, while pageDots, captureMode
        // and recordingState are re-initialised once super returns.
        layout.setBackgroundColor(Color.parseColor("#202020"));
        pageDots.clear();
        LinearLayout dotsContainer = new LinearLayout(this.context);
        
        ImageView dot1 = new ImageView(this.context);
        ImageView dot2 = new ImageView(this.context);
        pageDots.add(dot1);
        pageDots.add(dot2);

        LinearLayout.LayoutParams dotParams1 = new LinearLayout.LayoutParams(AppUtils.dpToPx(this.context, 10.0F), AppUtils.dpToPx(this.context, 10.0F));
        LinearLayout.LayoutParams dotParams2 = new LinearLayout.LayoutParams(AppUtils.dpToPx(this.context, 10.0F), AppUtils.dpToPx(this.context, 10.0F));
        dotParams1.gravity = Gravity.CENTER_HORIZONTAL;
        // Each dot gets 5 dp on its inner side, which leaves a 10 dp gap between the two 10 dp
        // dots.
        int spacing = AppUtils.dpToPx(this.context, 5.0F);
        dotParams1.setMarginEnd(spacing);
        dotParams2.setMarginStart(spacing);

        dotsContainer.addView(dot1, dotParams1);
        dotsContainer.addView(dot2, dotParams2);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        containerParams.setMargins(0, spacing, 0, 0);
        layout.addView(dotsContainer, containerParams);
        
        // Starts on page 0, which matches the photo mode set by captureMode 0.
        highlightPage(0);
    }

    @Override
    public View createView() {
        layout = new SwipeOverlayView(context);
        if (videoButton == null) {
            videoButton = new PhotoButton(context);
        }
        // Android refuses to add a view that still has a parent, so the reused button is passed to
        // removeFromParent first.
        AppUtils.removeFromParent(videoButton.root);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(context, 60.0F), AppUtils.dpToPx(context, 60.0F));
        videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(videoButton.root, videoParams);

        // Adding the button and then removing it again when the visible-light option is off leaves
        // the preview button shown only when isVissiableLight_Enable is true.
        setupPreviewButton(true);
        if (!MyApp.instance.getConfig().isVissiableLight_Enable) {
            setupPreviewButton(false);
        }

        if (snapshotButton == null) {
            snapshotButton = new ImageThumbnail(context);
            // The listener is attached only when the thumbnail is first created, and that instance
            // is reused by later createView calls.
            snapshotButton.root.setOnClickListener(new PanelClickAdapter(this));
        }
        AppUtils.removeFromParent(snapshotButton.root);
        RelativeLayout.LayoutParams snapshotParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(context, 60.0F), AppUtils.dpToPx(context, 60.0F));
        // The thumbnail sits at the parent's left edge, 15 dp inside it.
        snapshotParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        snapshotParams.addRule(RelativeLayout.CENTER_VERTICAL);
        snapshotParams.leftMargin = AppUtils.dpToPx(context, 15.0F);
        layout.addView(snapshotButton.root, snapshotParams);

        layout.setTouchListener(new PanelTouchCallback());
        return layout;
    }

    /**
     * Creates the button and its debounced listener once, then detaches it and adds it back at the
     * right edge only when visible is true.
     */
    public final void setupPreviewButton(boolean visible) {
        if (previewButton == null) {
            previewButton = new Button(context);
            previewButton.setBackground(context.getDrawable(R.drawable.ic_tab_kejian_preview));
            previewButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onRepeatedClick(View v) {
                }

                @Override
                public void onAcceptedClick(View v) {
                    if (previewClickListener != null) {
                        previewClickListener.onClick(v);
                    }
                }
            });
        }
        AppUtils.removeFromParent(previewButton);
        if (visible) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(context, 60.0F), AppUtils.dpToPx(context, 60.0F));
            // The button sits at the parent's right edge, 15 dp inside it.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = AppUtils.dpToPx(context, 15.0F);
            layout.addView(previewButton, params);
        }
    }

    public final void highlightPage(int position) {
        // Out-of-range positions are ignored, so with two dots only 0 and 1 act; for example, 1
        // resets both dots to the normal drawable and then marks the second as checked.
        if (position < pageDots.size() && position >= 0) {
            for (ImageView dot : pageDots) {
                dot.setBackground(context.getDrawable(R.drawable.ic_page_nor));
            }
            pageDots.get(position).setBackground(context.getDrawable(R.drawable.ic_page_checked));
        }
    }

    /**
     * Does nothing while videoButton is null, not even storing the state. Only in video mode does
     * the icon change: state 1 gives the stop icon and any other value the start icon.
     * recordingState is stored in either mode.
     */
    public void setRecordingState(int state) {
        if (videoButton != null) {
            if (captureMode == 1) {
                Drawable drawable = state == 1
                        ? context.getDrawable(R.drawable.ic_btn_video_stop)
                        : context.getDrawable(R.drawable.ic_btn_video_start);
                videoButton.root.setBackground(drawable);
            }
            recordingState = state;
        }
    }

    // Touch callback of the overlay; the overlay reaches this panel through it
    public class PanelTouchCallback implements SwipeOverlayView.TouchCallback {
        /**
         * Gives the overlay access to the panel's fields; the touch methods below are called on
         * every down, move and up but do nothing.
         */
        public VideoPreviewPanel getPanel() {
            return VideoPreviewPanel.this;
        }

        public void onTouchDown(int x, int y) {
        }

        public void onTouchMove(int x, int y) {
        }

        public void onTouchUp(int x, int y) {
        }
    }

    /**
     * This is an empty marker type; the swipe overlay requires the actual host to be a
     * MainActivityBinder.
     */
    public interface PanelHost {
    }
}
