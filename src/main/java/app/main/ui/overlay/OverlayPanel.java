/*
 * Blend controls laid over an image, built from a layout inflated into the panel itself. A drag on
 * the pad turns the finger's travel into the offset posX, posY, reports it to the BrowserListener
 * on each move and ends with moveEnd. The seek bar and step buttons act only through listeners the
 * caller sets. The close button detaches the panel, then calls onClose.
 */
package app.main.ui.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.mitezo.uti120_mob.R;

import app.thermal.core.view.listener.BrowserListener;
import app.util.AppUtils;

/**
 * Blend panel laid over an image: a drag pad that moves the overlay (its offset is posX, posY),
 * a seek bar for the blend rate in percent, two step buttons and a close button.
 */
public class OverlayPanel extends RelativeLayout {

    public BrowserListener listener;

    /**
     * Current offset in pixels; a caller may preset it, and the next drag starts from there.
     */
    public int posX;
    public int posY;

    public SeekBar seekBar;
    public Button firstButton;
    public Button secondButton;

    /**
     * Where the finger went down and the offset at that moment; each move is measured from these,
     * so small steps never add rounding error.
     */
    private float downX;
    private float downY;
    private int startX;
    private int startY;

    public OverlayPanel(Context context) {
        super(context);
        // With attachToRoot true, the layout's views become this panel's children, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.overlay_panel, this, true);
        seekBar = findViewById(R.id.seek_rate);
        firstButton = findViewById(R.id.btn_first);
        secondButton = findViewById(R.id.btn_second);
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            // The panel leaves its parent before onClose, so the listener already sees it gone.
            AppUtils.removeFromParent(this);
            if (listener != null) {
                listener.onClose();
            }
        });
        findViewById(R.id.lay_pad).setOnTouchListener((v, event) -> onPadTouch(event));
    }

    /**
     * A drag moves the offset by the finger's travel since it went down.
     */
    public boolean onPadTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, so the travel stays right even if
                // the panel moves during the drag.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = posX;
                startY = posY;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: with posX 10 and the finger down at rawX 200, a move to rawX 235 makes
                // posX 10 + 35 = 45.
                posX = startX + (int) (event.getRawX() - downX);
                posY = startY + (int) (event.getRawY() - downY);
                if (listener != null) {
                    listener.pointChanged(posX, posY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancelled drag ends like a lifted finger: the offset keeps its last value and only
            // moveEnd is sent.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.moveEnd();
                }
                return true;
            default:
                return false;
        }
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekListener) {
        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    public void setClickListeners(View.OnClickListener first, View.OnClickListener second) {
        firstButton.setOnClickListener(first);
        secondButton.setOnClickListener(second);
    }

    /**
     * Rate in percent, 0..100; the seek bar's listener hears the change.
     */
    public void setRongheRate(int rate) {
        seekBar.setProgress(rate);
    }

    public View getRoot() {
        return this;
    }
}
