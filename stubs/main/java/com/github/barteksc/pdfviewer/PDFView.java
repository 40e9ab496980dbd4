/*
 * Stand-in for the PDF viewer library's PDFView (library not served here), with only the members
 * the help screen calls. It opens the asset, counts its pages from the file, reports the count to
 * the load listener (a missing or unreadable file goes to the page-error listener) and draws each
 * page as a plain panel with its number; with swipe on, a vertical drag moves between pages.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint panelPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private float scrollOffset;
    private float lastTouchY;
    private Configurator configurator;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.GRAY);
        panelPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /**
     * Counts the page objects of a PDF file; a file without the PDF header or without pages is
     * unreadable.
     */
    static int countPages(InputStream in) throws IOException {
        // The page count comes from scanning the file's text for page objects, not from a PDF
        // parser as in the library.
        String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF file");
        }
        int count = 0;
        Matcher matcher = PAGE_OBJECT.matcher(text);
        while (matcher.find()) {
            count++;
        }
        if (count == 0) {
            throw new IOException("no pages in the file");
        }
        return count;
    }

    private void loadAsset(Configurator c) {
        configurator = c;
        try (InputStream in = getContext().getAssets().open(c.assetName)) {
            pageCount = countPages(in);
        } catch (IOException e) {
            pageCount = 0;
            if (c.onPageErrorListener != null) {
                // A failed load goes to the page-error listener as page 0 in this stub; the
                // library reports load failures to its separate error listener (onError).
                c.onPageErrorListener.onPageError(0, e);
            } else {
                Log.e("PDFView", "load failed: " + c.assetName, e);
            }
            invalidate();
            return;
        }
        if (c.scrollHandle != null) {
            c.scrollHandle.setupLayout(this);
        }
        if (c.onLoadCompleteListener != null) {
            c.onLoadCompleteListener.loadComplete(pageCount);
        }
        jumpTo(c.defaultPage);
    }

    private void jumpTo(int page) {
        page = Math.max(0, Math.min(page, pageCount - 1));
        scrollOffset = page * pageStep();
        showPage(page);
    }

    private void showPage(int page) {
        if (configurator.scrollHandle != null) {
            configurator.scrollHandle.setPageNum(page + 1);
        }
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(page, pageCount);
        }
        invalidate();
    }

    private float pageHeight() {
        // Every page gets a fixed height of 1.414 times the view width here, unlike the library,
        // which sizes each page from the document.
        return getWidth() * 1.414f;
    }

    private float pageStep() {
        float spacing = configurator == null ? 0 : configurator.spacing * getResources().getDisplayMetrics().density;
        return pageHeight() + spacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = pageStep();
        for (int i = 0; i < pageCount; i++) {
            float top = i * step - scrollOffset;
            if (top > getHeight() || top + pageHeight() < 0) {
                continue;
            }
            canvas.drawRect(0, top, getWidth(), top + pageHeight(), panelPaint);
            canvas.drawText(String.valueOf(i + 1), getWidth() / 2f, top + pageHeight() / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (configurator == null || !configurator.enableSwipe || pageCount == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float max = (pageCount - 1) * pageStep();
                scrollOffset = Math.max(0, Math.min(max, scrollOffset + lastTouchY - event.getY()));
                lastTouchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int page = pageStep() > 0 ? Math.round(scrollOffset / pageStep()) : 0;
                jumpTo(page);
                return true;
            default:
                return true;
        }
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage;
        private boolean enableSwipe = true;
        private boolean annotationRendering;
        private int spacing;
        private ScrollHandle scrollHandle;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        /**
         * The plain panels have no annotations to render; the flag is kept.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /**
         * Space between pages, in dp.
         */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageErrorListener = listener;
            return this;
        }

        /**
         * Loads on the main thread's next turn, like the library, which loads in the background
         * and reports on the main thread.
         */
        public void load() {
            new Handler(Looper.getMainLooper()).post(() -> loadAsset(this));
        }
    }
}
