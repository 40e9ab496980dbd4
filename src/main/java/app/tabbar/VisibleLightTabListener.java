/*
 * Shows the visible-light overlay on the analysis activity while this tab is selected. It does so
 * only when a visible-light bitmap with RGB pixels is loaded; otherwise it shows a toast.
 * Deselection hides the overlay.
 */
package app.tabbar;

import app.util.AppUtils;
import app.widget.movable.Tab;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

public class VisibleLightTabListener implements Tab.TabListener {
    private final ImgAnalyseActy owner;

    public VisibleLightTabListener(ImgAnalyseActy imgAnalyseActy) {
        owner = imgAnalyseActy;
    }

    @Override
    public void onSelected() {
        // Both the bitmap object and its pixel array must be non-null for the overlay to be shown.
        if (owner.bmpInfo.bmp_vissible != null && owner.bmpInfo.bmp_vissible.pixes_rgb != null) {
            ImgAnalyseActy.accessShowOverlay(owner, true, null);
        } else {
            AppUtils.showToast(owner.self, "无可见光！");
        }
    }

    @Override
    public void onDeselected() {
        // The overlay is hidden even when selection only produced the toast and nothing was shown.
        ImgAnalyseActy.accessShowOverlay(owner, false, null);
    }
}
