/*
 * Stand-in for android-pdfview (com.joanzapata.pdfview, not served), working replacement: told
 * the page count once PDFView has read the document.
 */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
