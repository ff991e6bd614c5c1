/*
 * A small working replacement for the material design library's circular indeterminate progress
 * bar: the platform's indeterminate (spinning) ProgressBar.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarCircularIndetermininate extends ProgressBar {

    public ProgressBarCircularIndetermininate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
