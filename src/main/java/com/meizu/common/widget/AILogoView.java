/*
 * Square logo that draws an icon drawable and, unless the colorful style is set, tints the icon's
 * pixels with a gradient. Its size lives in rectF, 28dp by default or 24dp when small, and
 * onMeasure reports exactly that size. setLayerColor builds the gradient from rectF's size at the
 * moment of the call, so the gradient's extent does not follow later size changes.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.meizu.common.R;
import com.meizu.common.util.ScreenUtil;

class AILogoView extends View {
    private static final int BIG_SIZE = 28;
    private static final int SMALL_SIZE = 24;
    private Paint paint;
    private Drawable drawable;
    private RectF rectF;
    private PorterDuffXfermode mXfermode;
    private boolean mIsColorfulStyle;

    public AILogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // SRC_ATOP keeps the destination alpha, so the gradient rectangle paints only where the
        // icon already has pixels.
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ai_loading_icon);
        rectF = new RectF(0, 0,
                ScreenUtil.dip2px(getContext(), BIG_SIZE),
                ScreenUtil.dip2px(getContext(), BIG_SIZE));
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // An offscreen layer isolates the compositing, so SRC_ATOP blends against the icon alone
        // and not the view's background. restoreToCount then composites the layer back.
        int layerId = canvas.saveLayer(0, 0,
                rectF.width(), rectF.height(), paint, Canvas.ALL_SAVE_FLAG);
        drawable.setBounds(0, 0, (int) rectF.width(), (int) rectF.height());
        drawable.draw(canvas);
        paint.setXfermode(mXfermode);
        if (!mIsColorfulStyle) {
            canvas.drawRect(rectF, paint);
        }
        // The transfer mode is cleared so the next frame's saveLayer uses the paint without it.
        paint.setXfermode(null);
        canvas.restoreToCount(layerId);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so the view is always the square held in rectF.
        setMeasuredDimension((int) rectF.width(), (int) rectF.height());
    }

    public void setColorfulStyle(boolean isColorful) {
        mIsColorfulStyle = isColorful;
        // Switching style reloads the drawable. In colorful mode onDraw skips the gradient
        // rectangle, so the icon's own colours show.
        drawable = ContextCompat.getDrawable(getContext(),
                isColorful ? R.drawable.ai_loading_icon_colorful : R.drawable.ai_loading_icon);
        invalidate();
    }

    public void setIsSmall(boolean isSmall) {
        int size = ScreenUtil.dip2px(getContext(), isSmall ? SMALL_SIZE : BIG_SIZE);
        rectF.set(new RectF(0, 0, size, size));
        invalidate();
        // requestLayout is needed because the measured size follows rectF.
        requestLayout();
    }

    public void setLayerColor(int[] colors) {
        // Gradient runs diagonally from the top-left corner of rectF to its bottom-right corner.
        // Because positions are null, the colours are spaced evenly.
        LinearGradient mGradient = new LinearGradient(0, 0, rectF.width(), rectF.height(),
                colors, null, Shader.TileMode.CLAMP);
        paint.setShader(mGradient);
        invalidate();
    }
}
