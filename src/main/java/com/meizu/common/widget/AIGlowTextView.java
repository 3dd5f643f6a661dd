/*
 * Text view whose glyphs are painted with a moving highlight: an endlessly repeating animator
 * rebuilds a slanted gradient on each frame and invalidates, and onDraw puts that gradient on the
 * text paint. Nothing moves until startGlowingAnimation is called, and release cancels it.
 */
package com.meizu.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

class AIGlowTextView extends AppCompatTextView {
    private LinearGradient mGradient;
    private ValueAnimator animator;

    public AIGlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1250);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // The band's end sweeps from 0 to twice the width. At a width of 100 and a value of
            // 0.25, end is 50 and start is -50, so the white centre sits at x 0. At a value of 1
            // the centre is at 150, past the right edge.
            float end = getMeasuredWidth() * 2 * value;
            float start = end - getMeasuredWidth();
            // Gradient runs from (start, 0) to (end, height), so the band slants. CLAMP extends
            // the text colour at both ends, so text outside the band keeps its plain colour.
            mGradient = new LinearGradient(start, 0, end, getMeasuredHeight(),
                    new int[]{getCurrentTextColor(), Color.WHITE, getCurrentTextColor()}, null, Shader.TileMode.CLAMP);
            invalidate();
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Before the first animation frame mGradient is null, so the paint has no shader and the
        // text draws in its plain colour.
        getPaint().setShader(mGradient);
        super.onDraw(canvas);
    }

    public void release() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public void startGlowingAnimation() {
        if (animator == null) {
            return;
        }
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.start();
    }
}
