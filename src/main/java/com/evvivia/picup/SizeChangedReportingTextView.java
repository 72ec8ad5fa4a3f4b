/*
 * A TextView that reports each size change to one optional callback. It also keeps the last values
 * given to setLines, setMinLines and setMaxLines in fields that subclasses can read.
 * UploadActivity uses the callback to keep its log scrolled to the bottom while the view grows.
 */
package com.evvivia.picup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SizeChangedReportingTextView extends TextView {

    /**
     * Holds at most one callback: a later setter call replaces it, and null removes it, so size
     * changes then go unreported.
     */
    private OnSizeChangedCallback onSizeChangedCallback;
    protected int minLines;
    protected int maxLines;

    protected int lines;

    public static interface OnSizeChangedCallback {
        void sizeChanged(int w, int h, int oldw, int oldh);
    }

    public SizeChangedReportingTextView(Context context) {
        super(context);
    }

    public SizeChangedReportingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SizeChangedReportingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The superclass runs first, then the callback gets the new and old sizes unchanged.
        if (onSizeChangedCallback != null) {
            onSizeChangedCallback.sizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void setLines(int lines) {
        // Each of these overrides stores the value before passing it on, so the field holds the
        // last value set through that method.
        this.lines = lines;
        super.setLines(lines);
    }

    @Override
    public void setMinLines(int minlines) {
        this.minLines = minlines;
        super.setMinLines(minlines);
    }

    @Override
    public void setMaxLines(int maxlines) {
        this.maxLines = maxlines;
        super.setMaxLines(maxlines);
    }

    public void setOnSizeChangedCallback(OnSizeChangedCallback sizeChangedCallback) {
        this.onSizeChangedCallback = sizeChangedCallback;
    }
}
