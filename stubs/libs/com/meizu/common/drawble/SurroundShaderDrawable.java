// Stand-in for com.meizu.common.drawble.SurroundShaderDrawable of the Flyme UI library (outside code,
// not served): a glowing border whose colour sweep turns round the bounds once startShaderAnimation
// is called. Inflated from a drawable XML whose tag is this class name.
package com.meizu.common.drawble;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Draws a rounded-rectangle outline stroked with a sweep gradient, inset by half the stroke width
 * so the stroke stays inside the bounds. startShaderAnimation creates one repeating two-second
 * animator whose angle rotates the gradient on each redraw.
 */
public class SurroundShaderDrawable extends Drawable {
    private static final int[] GLOW = {0xFF3D7BFF, 0xFFC36AFF, 0xFFFF7AB6, 0xFF3D7BFF};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix rotation = new Matrix();
    private final RectF rect = new RectF();
    private ValueAnimator animator;
    private float angle;

    public SurroundShaderDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.WHITE);
    }

    public void startShaderAnimation() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(2000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                angle = (float) a.getAnimatedValue();
                invalidateSelf();
            });
        }
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        rect.inset(paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2);
        SweepGradient sweep = new SweepGradient(rect.centerX(), rect.centerY(), GLOW, null);
        rotation.setRotate(angle, rect.centerX(), rect.centerY());
        sweep.setLocalMatrix(rotation);
        paint.setShader(sweep);
        float radius = Math.min(rect.width(), rect.height()) / 8;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
