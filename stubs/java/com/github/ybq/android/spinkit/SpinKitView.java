/*
 * Stand-in for the Android-SpinKit library's view (com.github.ybq:Android-SpinKit), which no
 * registry here serves: an indeterminate progress view that layouts inflate.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
