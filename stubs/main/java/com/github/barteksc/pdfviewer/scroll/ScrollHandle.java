/*
 * Stand-in for the PDF viewer library's scroll handle type (library not served here): only the
 * members the stand-in PDFView calls.
 */
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

public interface ScrollHandle {
    void setupLayout(PDFView pdfView);

    void setPageNum(int pageNum);
}
