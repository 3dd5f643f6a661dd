// Stand-in for com.meizu.common.util.ScreenUtil of the Flyme UI library (outside code, not served):
// converts density-independent pixels to pixels of the context's display.
package com.meizu.common.util;

import android.content.Context;

public class ScreenUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
