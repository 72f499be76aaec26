/*
 * Stand-in for the PDF viewer library's listener (that library is not served): told the page in
 * view, counted from 1, and the page count.
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
