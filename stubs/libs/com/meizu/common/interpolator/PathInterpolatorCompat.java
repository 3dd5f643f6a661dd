// Stand-in for com.meizu.common.interpolator.PathInterpolatorCompat of the Flyme UI library (outside code,
// not served): a cubic Bezier easing curve from (0,0) to (1,1) through two control points.
package com.meizu.common.interpolator;

import android.view.animation.PathInterpolator;

public class PathInterpolatorCompat extends PathInterpolator {
    public PathInterpolatorCompat(float controlX1, float controlY1, float controlX2, float controlY2) {
        super(controlX1, controlY1, controlX2, controlY2);
    }
}
