// Stand-in for com.meizu.common.widget.LoadingView of the Flyme UI library (outside code, not served):
// an indeterminate spinner, the platform's ProgressBar.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingView extends ProgressBar {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
