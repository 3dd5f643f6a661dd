/*
 * Finds a color for a Palette Target, either from a bitmap or from a Palette the caller already
 * built. The bitmap overloads build the Palette through generate, which adds HSLFilter. When the
 * target yields nothing, they fall back to PrimaryColor.generate over all swatches. The
 * defaultColor overloads replace a black result, PrimaryColor.DEFAULT_COLOR, with the caller's
 * color.
 */
package com.meizu.flyme.palette;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

/**
 * 取色相关工具类
 */
public class PaletteUtil {

    public static final int PRIMARY_COLOR = 0xFF888888;
    @ColorInt
    @SuppressWarnings("unused")
    public static final int THEME_COLOR = 0xFFFC5B23;

    /**
     * Palette returns this when the target has no matching swatch, and that result sends the call
     * to the PrimaryColor fallback.
     */
    public static final int COLOR_NOT_FOUND = -1;

    @SuppressWarnings("unused")
    public static int getColorForTarget(@NonNull Target target, @NonNull Bitmap bitmap) {
        Palette palette = generate(bitmap);
        // Comparing against COLOR_NOT_FOUND is the only way the code tells a missing target color
        // from a found one.
        int color = palette.getColorForTarget(target, COLOR_NOT_FOUND);
        // 取色器取不到色时，尝试用自己的方法取色
        if (color == COLOR_NOT_FOUND) {
            color = PrimaryColor.generate(palette);
        }
        return color;
    }

    @SuppressWarnings("unused")
    public static int getColorForTarget(@NonNull Target target, @NonNull Bitmap bitmap,
                                        int defaultColor) {
        int color = getColorForTarget(target, bitmap);
        // Any black result, whether it came from the target or from the fallback, is replaced by
        // defaultColor, because black equals PrimaryColor.DEFAULT_COLOR.
        return color == PrimaryColor.DEFAULT_COLOR ? defaultColor : color;
    }

    @SuppressWarnings("unused")
    public static int getColorForTarget(@NonNull Target target, @NonNull Palette palette) {
        int color = palette.getColorForTarget(target, COLOR_NOT_FOUND);
        // 取色器取不到色时，尝试用自己的方法取色
        if (color == COLOR_NOT_FOUND) {
            color = PrimaryColor.generate(palette);
        }
        return color;
    }

    @SuppressWarnings("unused")
    public static int getColorForTarget(@NonNull Target target, @NonNull Palette palette,
                                        int defaultColor) {
        int color = getColorForTarget(target, palette);
        return color == PrimaryColor.DEFAULT_COLOR ? defaultColor : color;
    }

    public static Palette generate(Bitmap bitmap) {
        return Palette.from(bitmap)
                .addFilter(HSLFilter.INSTANCE)
                .generate();
    }

}
