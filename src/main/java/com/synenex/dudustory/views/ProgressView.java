/*
 * Adds nothing to ProgressBar except the two-argument constructor that inflation calls, so layouts
 * can name it.
 */
package com.synenex.dudustory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning loading indicator of ProgressDialog.
 */
public class ProgressView extends ProgressBar {
    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
