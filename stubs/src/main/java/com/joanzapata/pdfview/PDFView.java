/*
 * Stand-in for android-pdfview (com.joanzapata.pdfview, not served), working replacement: reads
 * the PDF file it is given off the main thread, reports its page count to the
 * OnLoadCompleteListener on the main thread, and shows the pages as bitmaps rendered with
 * android.graphics.pdf.PdfRenderer, one under the other (or side by side when swiping is not
 * vertical). Where the platform cannot render, the page count is read from the file's page
 * objects and no page images are shown.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends FrameLayout {

    private static final String TAG = "PDFView";
    /** Pages are rendered at most this wide, to bound the memory of many pages. */
    private static final int MAX_RENDER_WIDTH = 1080;
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean swipeVertical;
    /**
     * The minimap flag is stored and carried through the Configurator, but nothing here draws a
     * minimap. The library shows one while the document is zoomed.
     */
    private boolean showMinimap;
    private int pageCount;
    private File loadedFile;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setSwipeVertical(boolean swipeVertical) {
        this.swipeVertical = swipeVertical;
    }

    public int getPageCount() {
        return pageCount;
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private boolean minimap = showMinimap;
        private boolean vertical = swipeVertical;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator showMinimap(boolean showMinimap) {
            this.minimap = showMinimap;
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            this.vertical = swipeVertical;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public void load() {
            showMinimap = minimap;
            swipeVertical = vertical;
            startLoad(file, onLoadCompleteListener);
        }
    }

    private void startLoad(final File file, final OnLoadCompleteListener listener) {
        removeAllViews();
        loadedFile = file;
        final int width = Math.min(MAX_RENDER_WIDTH, getWidth() > 0 ? getWidth()
                : getResources().getDisplayMetrics().widthPixels);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> pages = new ArrayList<Bitmap>();
                int count = renderPages(file, width, pages);
                if (count < 0) {
                    count = countPages(file);
                }
                final int nbPages = Math.max(count, 0);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later load replaces this one.
                        if (loadedFile != file) {
                            return;
                        }
                        pageCount = nbPages;
                        showPages(pages);
                        if (listener != null) {
                            listener.loadComplete(nbPages);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /** Renders every page at the given width; returns the page count, or -1 if it cannot render. */
    private static int renderPages(File file, int width, List<Bitmap> pages) {
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            int count = renderer.getPageCount();
            // Every page is rendered up front into a full bitmap and held in memory. The library
            // renders only the parts in view as the user scrolls and zooms.
            for (int i = 0; i < count; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                int height = Math.max(1, page.getHeight() * width / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                pages.add(bitmap);
            }
            return count;
        } catch (Throwable e) {
            Log.w(TAG, "cannot render " + file + ": " + e);
            pages.clear();
            return -1;
        } finally {
            try {
                if (renderer != null) {
                    renderer.close();
                }
            } catch (Throwable ignored) {
            }
            try {
                if (descriptor != null) {
                    descriptor.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** Counts the document's page objects; 0 when the file cannot be read. */
    private static int countPages(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            StringBuilder text = new StringBuilder();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                text.append(new String(buffer, 0, read, "ISO-8859-1"));
            }
            Matcher matcher = PAGE_OBJECT.matcher(text);
            int count = 0;
            while (matcher.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file + ": " + e);
            return 0;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private void showPages(List<Bitmap> pages) {
        removeAllViews();
        LinearLayout pagesLayout = new LinearLayout(getContext());
        pagesLayout.setOrientation(swipeVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (Bitmap bitmap : pages) {
            ImageView pageView = new ImageView(getContext());
            pageView.setAdjustViewBounds(true);
            pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            pageView.setImageBitmap(bitmap);
            LinearLayout.LayoutParams params = swipeVertical
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(gap, gap, gap, gap);
            pagesLayout.addView(pageView, params);
        }
        // The pages sit in a plain scroll view with no zoom. The library lets the user pinch to
        // zoom into a page.
        ViewGroup scroller = swipeVertical ? new ScrollView(getContext()) : new HorizontalScrollView(getContext());
        scroller.addView(pagesLayout);
        addView(scroller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
