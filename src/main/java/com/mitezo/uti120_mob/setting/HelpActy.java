/*
 * Shows the bundled help PDF under a title bar with a back action, using a PDFView built in code
 * and placed in the layout's container. The bottom area and the title's right button are hidden.
 */
package com.mitezo.uti120_mob.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import app.util.AppUtils;
import app.main.PermissionActivity;
import app.util.key.StringKey;
import app.setting.dialog.HelpCloseListener;
import app.widget.movable.TitleBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import com.mitezo.uti120_mob.R;

public class HelpActy extends PermissionActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    public LinearLayout container;
    public TitleBar titleBar;
    public PDFView pdfView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_help);
        container = findViewById(R.id.lay_container);
        View bottom = findViewById(R.id.bottom);
        LinearLayout header = findViewById(R.id.header);

        // hide bottom
        bottom.setVisibility(View.GONE);

        // add header
        titleBar = new TitleBar(this);
        header.addView(titleBar.view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleBar.backButton.setOnClickListener(new HelpCloseListener(HelpActy.this));
        titleBar.rightButton.setVisibility(View.GONE);

        // Built in code with null attributes rather than from XML, and sized to fill the
        // container.
        pdfView = new PDFView(HelpActy.this, null);
        container.addView(pdfView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        try {
            // fromAsset reads the file from the app's assets; load() comes after every option so
            // that all of them take effect.
            PDFView.Configurator configurator = pdfView.fromAsset("help_uti120.pdf");

            configurator.defaultPage(0);
            configurator.onPageChange(this);

            // Swipe navigation is turned off and annotations are drawn.
            configurator.enableSwipe(false);
            configurator.enableAnnotationRendering(true);
            configurator.onLoad(this);

            configurator.scrollHandle(new DefaultScrollHandle(HelpActy.this));
            configurator.spacing(10);
            configurator.onPageError(this);
            configurator.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The title comes from localized strings after the PDF has started loading.
        titleBar.titleText.setText(AppUtils.getString(1, StringKey.set_help));
    }

    /**
     * Required by OnPageChangeListener; page changes need no action here.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    /**
     * Required by OnLoadCompleteListener; nothing happens when loading finishes.
     */
    @Override
    public void loadComplete(int nbPages) {
    }

    @Override
    public void onPageError(int page, Throwable t) {
        // Page errors are only logged and the viewer stays open.
        Log.e("onPageError", "Cannot load page " + page);
    }
}
