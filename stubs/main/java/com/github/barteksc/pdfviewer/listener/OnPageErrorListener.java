/*
 * Stand-in for the PDF viewer library's listener of the same name (library not served here):
 * only the member the help screen uses.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
