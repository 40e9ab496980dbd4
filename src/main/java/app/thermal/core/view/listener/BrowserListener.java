package app.thermal.core.view.listener;

/**
 * Listener of the blend panel's drag pad (app.main.ui.overlay.OverlayPanel).
 */
public interface BrowserListener {

    /**
     * The pad's offset from where it started, in pixels: x to the right, y down.
     */
    void pointChanged(int x, int y);

    /**
     * The finger left the pad.
     */
    void moveEnd();

    /**
     * The panel's close button was pressed; the panel has already removed itself.
     */
    default void onClose() {
    }
}
