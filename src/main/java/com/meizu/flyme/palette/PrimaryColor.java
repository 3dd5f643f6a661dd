/*
 * Picks one representative color from an image and rates how light the image is overall.
 * generate(Bitmap) and generateDrakColor try Palette's named swatches in fixed orders, skipping
 * near-grey ones. If nothing usable is found, they fall back to generate(List), which merges
 * similar swatches into population-weighted clusters; both results then pass through the private
 * adjustColor. generateColorLight sums swatch populations into light, dark and total shares and
 * maps them to a ColorLight constant. The only shared state is the comparator, which has no
 * fields; BaseColor objects are mutated only within one generate(List) call.
 */
package com.meizu.flyme.palette;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.IntDef;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Palette.Swatch;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PrimaryColor {

    /**
     * 浅色判断的饱和度上限，和高亮度搭配
     */
    private static final float HSV_S_LIGHT1 = 0.25f;
    /**
     * 饱和度分界线
     */
    private static final float HSV_S_LIGHT2 = 0.1f;
    /**
     * 最小的亮度，和高饱和度搭配
     */
    private static final float HSV_V_LIGHT1 = 0.9f;
    /**
     * 最小亮度，和低饱和度搭配
     */
    private static final float HSV_V_LIGHT2 = 0.8f;

    /**
     * 深色块的亮度上限
     */
    private static final float HSV_V_DARK = 0.30f;

    private static final float maxS = 0.85f;
    private static final float maxV = 0.85f;
    private static final float minS = 0.25f;
    private static final float minV = 0.13f;

    /**
     * Opaque black, returned when there is no bitmap or no swatch. Its saturation and value are
     * zero, so the private adjustColor passes it through unchanged, and PaletteUtil can compare
     * results against it.
     */
    public static final int DEFAULT_COLOR = 0xFF000000;

    private static final BaseColorComparator mBaseColorComparator = new BaseColorComparator();

    private PrimaryColor() {

    }

    /**
     * Shifts a color in HSV space. The deltas are first limited to ±180 degrees of hue and ±1 of
     * saturation and value, then added. Hue wraps around the circle, while saturation and value
     * are clamped to 0–1.
     */
    public static int adjustColor(int color, float dH, float dS, float dV) {
        final float[] tMp = new float[3];
        final float tHs = clamp(dH, -180, 180);
        final float tSp = clamp(dS, -1, 1);
        final float tVb = clamp(dV, -1, 1);
        Color.colorToHSV(color, tMp);
        tMp[0] += tHs;
        tMp[1] += tSp;
        tMp[2] += tVb;
        // Adding 360 before the modulo keeps negative sums positive: 10 − 30 = −20 becomes 340,
        // and 350 + 20 = 370 becomes 10.
        tMp[0] = (tMp[0] + 360) % 360;
        tMp[1] = clamp(tMp[1], 0, 1);
        tMp[2] = clamp(tMp[2], 0, 1);
        return Color.HSVToColor(tMp);
    }

    public static int adjustBannerGradentBgColor(int color) {
        // Adding a full unit of value always clamps to 1, so only the input's hue and saturation
        // survive; a value of 0.4 becomes 1.4 and then 1.
        return adjustColor(color, 0, 0, 1f);
    }

    /**
     * Normalises the final pick. Very bright colors with hue 50–180 degrees are capped at value
     * 0.92, and washed-out colors with saturation strictly between 0.1 and 0.35 are raised to 0.4;
     * for example, S 0.2 with V 0.5 becomes S 0.4.
     */
    private static int adjustColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // 亮的颜色统一调成统一的亮白度
        if (hsv[2] > 0.92f && hsv[0] >= 50 && hsv[0] <= 180) {
            hsv[2] = 0.92f;
        }
        // 灰的颜色统一调色
        if (hsv[1] < (0.35) && hsv[1] > (0.1) && hsv[2] > 0.05) {
            hsv[1] = 0.4f;
        }
        return Color.HSVToColor(hsv);
    }

    public static int generate(Bitmap bitmap) {
        int color = DEFAULT_COLOR;
        if (bitmap != null) {
            // 优先从HSLFilter取色策略取色
            Palette palette = Palette.from(bitmap).clearFilters().addFilter(HSLFilter.INSTANCE).generate();
            // The swatch starts as the vibrant one, so when every candidate is ignored, a non-null
            // low-saturation vibrant swatch is still used. The list fallback runs only if vibrant
            // is null and no other swatch qualifies.
            Palette.Swatch swatch = palette.getVibrantSwatch();
            if (!ignoreSwatch(palette.getVibrantSwatch())) {
                swatch = palette.getVibrantSwatch();
            } else if (!ignoreSwatch(palette.getLightVibrantSwatch())) {
                swatch = palette.getLightVibrantSwatch();
            } else if (!ignoreSwatch(palette.getDarkVibrantSwatch())) {
                swatch = palette.getDarkVibrantSwatch();
            } else if (!ignoreSwatch(palette.getMutedSwatch())) {
                swatch = palette.getMutedSwatch();
            } else if (!ignoreSwatch(palette.getLightMutedSwatch())) {
                swatch = palette.getLightMutedSwatch();
            } else if (!ignoreSwatch(palette.getDarkMutedSwatch())) {
                swatch = palette.getDarkMutedSwatch();
            }

            if (swatch != null) {
                color = swatch.getRgb();
            } else {
                // HSLFilter策略取色失败，则采用普通取色策略取色（兼容此前取色逻辑）
                color = generate(palette.getSwatches());
            }
        }

        return adjustColor(color);
    }

    public static int generate(Palette palette) {
        return generate(palette.getSwatches());
    }

    /**
     * Clusters the swatches and returns the rgb of the chosen cluster's base swatch, or
     * DEFAULT_COLOR for a null or empty list.
     */
    public static int generate(List<Swatch> swatches) {
        int color = DEFAULT_COLOR;
        if (swatches != null && !swatches.isEmpty()) {
            final List<BaseColor> mColorList = new ArrayList<>();
            final List<BaseColor> mOutputList = new ArrayList<>();
            for (Swatch swatch : swatches) {
                int rgb, r, g, b;
                float[] hsl;
                rgb = swatch.getRgb();
                r = Color.red(rgb);
                g = Color.green(rgb);
                b = Color.blue(rgb);
                hsl = swatch.getHsl();
                // The three float arguments come from getHsl, so the field named v holds HSL
                // lightness, and the BaseColor's light/dark type follows lightness.
                mColorList.add(new BaseColor(r, g, b, hsl[0], hsl[1], hsl[2], rgb, swatch.getPopulation()));
            }

            // 过滤相似色的算法
            // 把相似的颜色汇聚计算出count
            Collections.sort(mColorList, mBaseColorComparator);
            for (int i = 0; i < mColorList.size(); i++) {
                BaseColor baseColor = mColorList.get(i);
                if (baseColor.isAssigned) continue;
                baseColor.isAssigned = true;
                for (int j = i + 1; j < mColorList.size(); j++) {
                    BaseColor sampleColor = mColorList.get(j);
                    if (!sampleColor.isAssigned) {
                        // A later swatch joins the cluster only if its hue differs by under 20
                        // degrees, saturation by under 0.2 and lightness by under 0.3. Hue is
                        // compared linearly, so 355 and 5 count as 350 apart.
                        if (Math.abs(baseColor.h - sampleColor.h) < 20.0f) {
                            if (Math.abs(baseColor.s - sampleColor.s) < 0.2f) {
                                if (Math.abs(baseColor.v - sampleColor.v) < 0.3f) {
                                    sampleColor.isAssigned = true;
                                    baseColor.count += sampleColor.count;
                                }
                            }
                        }
                    }
                }
                // mOutputList keeps the bases in order of their own population, not their merged
                // count.
                mOutputList.add(baseColor);
            }

            if (mOutputList.size() > 0) {
                BaseColor baseColor = mOutputList.get(0);
                // A light first cluster gives way to the first later cluster whose merged count is
                // more than half its own. With 100 against 60, the test 100 < 120 switches;
                // against 50, 100 < 100 does not. A dark first cluster is always kept.
                if (baseColor.type == BaseColor.COLOR_TYPE_LIGHTEN) {
                    for (int i = 1; i < mOutputList.size(); i++) {

                        // 后面的颜色数量超过首选亮色的一半时，改用该颜色
                        if (baseColor.count < mOutputList.get(i).count * 2) {
                            baseColor = mOutputList.get(i);
                            break;
                        }
                    }
                }
                color = baseColor.rgba;
            }

            mColorList.clear();
            mOutputList.clear();
        }

        return color;
    }

    /**
     * Despite the parameter names, the second argument is the lower bound and the third is the
     * upper bound.
     */
    private static float clamp(float value, float ceil, float floor) {
        if (value < ceil) return ceil;
        else if (value > floor) return floor;
        return value;
    }

    /**
     * 颜色亮白度（Luma）
     */

    private static final float MIDDLE_LIGHT_PERCENT_MIN = 0.1f;   // 中亮色值中亮色面积百分比范围的最小值
    private static final float MIDDLE_LIGHT_PERCENT_MAX = 0.55f;  // 中亮色值中亮色面积百分比范围的最大值
    private static final float MAX_LIGHT_PERCENT_MIN = 0.55f;        // 高亮色值中亮色面积百分比范围的最小值
    private static final float DARK_PERCENT = 0.2f;        // 高亮色值中深色面积百分比的上限
    public static final int COLOR_LIGHT_MIDDLE = 0;
    public static final int COLOR_LIGHT_MAX = 1;
    public static final int COLOR_LIGHT_OTHER = 2;

    @IntDef({COLOR_LIGHT_MIDDLE, COLOR_LIGHT_MAX, COLOR_LIGHT_OTHER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorLight {
    }

    /**
     * 通过图片分析，获取图片整体是中亮色还是高亮色，其返回值如下：
     * {@link PrimaryColor.ColorLight}
     */
    public static
    @ColorLight
    int generateColorLight(Bitmap bitmap) {
        if (bitmap != null) {
            // clearFilters with no filter added afterwards means these swatches are unfiltered,
            // unlike the HSLFilter palettes built in generate(Bitmap).
            List<Swatch> swatches = Palette.from(bitmap).clearFilters().generate().getSwatches();
            int lightSwatchPopulation = 0;      // 浅色块颜色总数
            int swatchPopulation = 0;   // 总颜色数
            int darkSwatchPopulation = 0;   // 深色块颜色总数
            for (int i = 0; i < swatches.size(); i++) {
                Swatch swatch = swatches.get(i);
                swatchPopulation += swatch.getPopulation();
                // The light test runs first, so a swatch counts toward at most one of the light
                // and dark totals, while the overall total counts every swatch.
                if (isLightSwatch(swatch)) {
                    lightSwatchPopulation += swatch.getPopulation();
                } else if(isDarkSwatch(swatch)) {
                    darkSwatchPopulation +=  swatch.getPopulation();
                }

            }
            // For example, a total of 1000 with 600 light and 100 dark gives a light share of 0.6,
            // above 0.55, and a dark share of 0.1, not above 0.2, so the result is
            // COLOR_LIGHT_MAX. With 300 dark it would be COLOR_LIGHT_MIDDLE, and a light share
            // below 0.1 falls through to COLOR_LIGHT_OTHER.
            if (swatchPopulation != 0) {
                float midLightPer = lightSwatchPopulation * 1.0f / swatchPopulation;
                if (midLightPer >= MIDDLE_LIGHT_PERCENT_MIN && midLightPer <= MIDDLE_LIGHT_PERCENT_MAX) {
                    return COLOR_LIGHT_MIDDLE;
                } else if (midLightPer > MIDDLE_LIGHT_PERCENT_MAX) {
                    float darkPer = darkSwatchPopulation * 1.0f / swatchPopulation;
                    if (darkPer > DARK_PERCENT) {
                        return COLOR_LIGHT_MIDDLE;
                    } else {
                        return COLOR_LIGHT_MAX;
                    }
                }
            }
        }
        return COLOR_LIGHT_OTHER;
    }

    /**
     * 与 generate(Bitmap) 相同，但优先选取深色色块
     */
    public static int generateDrakColor(Bitmap bitmap) {
        int color = DEFAULT_COLOR;
        if (bitmap != null) {
            Palette palette = Palette.from(bitmap).clearFilters().addFilter(HSLFilter.INSTANCE).generate();
            // Dark vibrant and then dark muted are tried first. As in generate(Bitmap), the
            // starting value is the vibrant swatch, so the list fallback runs only when vibrant is
            // null and nothing else qualifies.
            Palette.Swatch swatch = palette.getVibrantSwatch();
            if (!ignoreSwatch(palette.getDarkVibrantSwatch())) {
                swatch = palette.getDarkVibrantSwatch();
            } else if (!ignoreSwatch(palette.getDarkMutedSwatch())) {
                swatch = palette.getDarkMutedSwatch();
            } else if (!ignoreSwatch(palette.getVibrantSwatch())) {
                swatch = palette.getVibrantSwatch();
            } else if (!ignoreSwatch(palette.getLightVibrantSwatch())) {
                swatch = palette.getLightVibrantSwatch();
            } else if (!ignoreSwatch(palette.getMutedSwatch())) {
                swatch = palette.getMutedSwatch();
            } else if (!ignoreSwatch(palette.getLightMutedSwatch())) {
                swatch = palette.getLightMutedSwatch();
            }

            if (swatch != null) {
                color = swatch.getRgb();
            } else {
                color = generate(palette.getSwatches());
            }
        }

        return adjustColor(color);
    }

    /**
     * 色块为空或饱和度过低（接近灰色）时忽略
     */
    private static boolean ignoreSwatch(Palette.Swatch swatch) {
        if (swatch == null) {
            return true;
        }
        int color = swatch.getRgb();
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // Uses HSL rather than HSV saturation, and 0.05 is an exclusive cutoff, so a swatch at
        // exactly 0.05 is kept.
        return hsl[1] < 0.05f;
    }

    /**
     * 判断一个色块是否是浅色块，依据色块颜色的亮度和饱和度来决定
     *
     * @param swatch 色块
     * @return 是浅色快，返回true，否则为false
     */
    private static boolean isLightSwatch(Palette.Swatch swatch) {
        if (swatch == null) {
            // A null swatch is reported as light, and isDarkSwatch likewise reports null as dark.
            return true;
        }
        int color = swatch.getRgb();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float S = hsv[1];
        float V = hsv[2];
        // Light means very bright with little color: either S < 0.25 with V > 0.9, or S < 0.1 with
        // V > 0.8. For example, S 0.2 with V 0.85 fails both tests.
        return (S < HSV_S_LIGHT1 && V > HSV_V_LIGHT1)
                || (S < HSV_S_LIGHT2 && V > HSV_V_LIGHT2);
    }
    /**
     * 判断一个色块是否是深色块，依据色块中的颜色的亮度
     *
     * @param swatch 色块
     * @return 是深色块，返回true，否者为false
     */
    private static boolean isDarkSwatch(Palette.Swatch swatch) {
        if (swatch == null) {
            return true;
        }
        int color = swatch.getRgb();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float dv = hsv[2];
        // Only value matters, so a saturated deep red with V 0.25 counts as dark.
        return dv < HSV_V_DARK;
    }

    /**
     * 饱和度低于阈值时返回替换色，否则返回原色
     */
    public static int replaceNegativeColor(int color, int replaceColor, float minSaturation) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (hsv[1] < minSaturation) {
            return replaceColor;
        }
        return color;
    }

    /**
     * Per-swatch record used by generate(List). count starts as the swatch population and grows as
     * similar swatches merge in, and isAssigned marks a swatch already used as a base or absorbed
     * into one.
     */
    public static class BaseColor {
        public static final int COLOR_TYPE_DARKEN = 0x0;
        public static final int COLOR_TYPE_LIGHTEN = 0x1;

        public BaseColor(int r, int g, int b, float h, float s, float v, int rgba, int count) {
            red = r;
            green = g;
            blue = b;
            this.h = h;
            this.s = s;
            this.v = v;
            this.rgba = rgba;
            this.count = count;
            // Lightness above 0.5 marks the color as light; exactly 0.5 counts as dark.
            type = (v > 0.5f) ? COLOR_TYPE_LIGHTEN : COLOR_TYPE_DARKEN;
            isAssigned = false;
        }

        public int red = 0;
        public int green = 0;
        public int blue = 0;
        public float h = 0;
        public float s = 0;  // 饱和度
        public float v = 0;  // 亮度
        public int rgba = 0;
        public int count = 0;
        public int type = COLOR_TYPE_LIGHTEN;
        public boolean isAssigned = false;
    }

    public static class BaseColorComparator implements Comparator<BaseColor> {
        private BaseColorComparator() {
        }

        @Override
        public int compare(BaseColor lhs, BaseColor rhs) {

            // Subtracting in reverse order sorts larger counts first.
            return rhs.count - lhs.count;
        }
    }}
