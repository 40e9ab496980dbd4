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

import c.c.a.a.j.c_2;
import c.c.a.a.j.d_2;
import c.c.a.a.j.e;

import com.mitezo.uti120_mob.R;

/**
 * Help screen that loads help_uti120.pdf through pdfView inside lay_container.
 */
public class HelpActy extends PermissionActivity implements d_2, c_2, e {
    public LinearLayout container;
    public TitleBar titleBar;
    public c.c.a.a.e pdfView;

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
        header.addView(titleBar.view, -1, -1);
        titleBar.backButton.setOnClickListener(new HelpCloseListener(HelpActy.this));
        titleBar.rightButton.setVisibility(View.GONE);

        pdfView = new c.c.a.a.e(HelpActy.this, null);
        container.addView(pdfView, new LinearLayout.LayoutParams(-1, -1));

        // Any failure during configuration is caught, so the screen still shows its title bar
        // above an empty container.
        try {
            c.c.a.a.e.b_2 configurator = pdfView.a("help_uti120.pdf");

            configurator.i = 0;
            configurator.g = this;

            configurator.c_4 = false;
            configurator.k = true;
            configurator.e_2 = this;

            configurator.m = new c.c.a.a.l.a_2(HelpActy.this);
            configurator.o = 10;
            configurator.h = this;
            configurator.a();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The title is set after the try block so it appears even when loading throws.
        titleBar.titleText.setText(AppUtils.getString(1, StringKey.set_help));
    }

    @Override
    public void a(int page, int pageCount) {

    }

    @Override
    public void b(int nbPages) {
    }

    /**
     * This is the only callback here that does anything; it logs the number of the failing page.
     */
    @Override
    public void a(int page, Throwable t) {
        Log.e("onPageError", "Cannot load page " + page);
    }
}
