/*
 * Stand-in for the PDF viewer library's view (that library is not served, and a page renderer is
 * not rebuilt here): it opens the file with Apache PDFBox, counts its pages and reports them to
 * the listeners, showing the first page's number. It draws no page.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /**
         * A file that is missing or is no PDF is logged and reported to neither listener.
         */
        public void load() {
            int pageCount;
            try (PDDocument document = PDDocument.load(file)) {
                pageCount = document.getNumberOfPages();
            } catch (IOException e) {
                Log.e("PDFView", "cannot open " + file, e);
                return;
            }
            if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(pageCount);
            if (onPageChangeListener != null) onPageChangeListener.onPageChanged(1, pageCount);
        }
    }
}
