/*
 * Stand-in for the PDF viewer library's listener (that library is not served): told the page
 * count once a file is loaded.
 */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
