/*
 * Palette filter shared as one instance. It admits a color only when its HSL lightness lies
 * strictly between 0.05 and 0.95, so both bounds are rejected.
 */
package com.meizu.flyme.palette;

import androidx.annotation.NonNull;
import androidx.palette.graphics.Palette;

/**
 * 取色过滤器：按 HSL 亮度去掉近黑和近白的颜色，灰色交给取色方的 ignoreSwatch 判断
 */
public class HSLFilter implements Palette.Filter {

    public static final HSLFilter INSTANCE = new HSLFilter();

    private static final float MIN_LIGHTNESS = 0.05f;
    private static final float MAX_LIGHTNESS = 0.95f;

    private HSLFilter() {
    }

    @Override
    public boolean isAllowed(int rgb, @NonNull float[] hsl) {
        return hsl[2] > MIN_LIGHTNESS && hsl[2] < MAX_LIGHTNESS;
    }
}
