/*
 * Loading indicator made of a spinning logo and a glowing text line, inflated from a layout and
 * configured from XML attributes. The constructor reads the colours, size, style and message, and
 * init passes them to the children and builds the rotation animator. Attaching to a window starts
 * both animations through startLoadAnim, and detaching cancels them. The setters forward each
 * change to the logo or text child.
 */
package com.meizu.common.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.meizu.common.R;
import com.meizu.common.interpolator.PathInterpolatorCompat;
import com.meizu.common.util.ScreenUtil;

public class AILoadingView extends LinearLayout {

    private final int[] mLayerColorValues;
    private AILogoView mLogo;
    private AIGlowTextView mText;
    private ObjectAnimator mLogoAnim;

    private boolean mIsSmallLogo;
    private boolean mIsColorfulStyle;
    private String mMessage;

    public AILoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Inflation must come before init, which looks up the logo and text children by id.
        LayoutInflater.from(getContext()).inflate(R.layout.ai_loading_view_container, this);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AILoadingView);
        // When the attribute is absent, a fallback array resource supplies the layer colours.
        int layerColorId = a.getResourceId(R.styleable.AILoadingView_aiLoadingIconLayerColorList, R.array.ai_loading_icon_color_array_null);
        mLayerColorValues = getResources().getIntArray(layerColorId);
        mIsSmallLogo = a.getBoolean(R.styleable.AILoadingView_aiLoadingIconSizeIsSmall, false);
        mMessage = a.getString(R.styleable.AILoadingView_aiLoadingTextMessage);
        mIsColorfulStyle = a.getBoolean(R.styleable.AILoadingView_aiLoadingIconColorfulStyle, false);
        a.recycle();
        init();
    }

    private void init() {
        mLogo = findViewById(R.id.ai_logo);
        mLogo.setLayerColor(mLayerColorValues);
        mLogo.setIsSmall(mIsSmallLogo);
        mLogo.setColorfulStyle(mIsColorfulStyle);
        mText = findViewById(R.id.ai_text);
        // A null or empty message leaves the text at its layout-defined visibility. Only a
        // non-empty message forces it visible, and that visibility later decides whether
        // startLoadAnim starts the glow.
        if (!TextUtils.isEmpty(mMessage)) {
            mText.setVisibility(VISIBLE);
        }

        // Orientation sets the text's spacing and size: vertical gives an 8dp gap above the text
        // at 14sp, and horizontal gives an 8dp gap to its left at 13sp.
        boolean isVertical = (getOrientation() == VERTICAL);
        LinearLayout.LayoutParams tParams = (LinearLayout.LayoutParams) mText.getLayoutParams();
        if (isVertical) {
            tParams.topMargin = ScreenUtil.dip2px(getContext(), 8);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            tParams.leftMargin = ScreenUtil.dip2px(getContext(), 8);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
        mText.setLayoutParams(tParams);
        mText.setText(mMessage);

        // The logo makes one full turn every 1250 ms, the same period as the glow text, and
        // repeats forever. The path curve eases in and out of each turn.
        mLogoAnim = ObjectAnimator.ofFloat(mLogo, "rotation", 0, 360);
        mLogoAnim.setDuration(1250);
        Interpolator interpolator = new PathInterpolatorCompat(0.47F, 0.00F, 0.27F, 1.00F);
        mLogoAnim.setInterpolator(interpolator);
        mLogoAnim.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void cancelLoadAnim() {
        if (mLogoAnim != null) {
            if (mLogoAnim.isRunning()) {
                mLogoAnim.cancel();
            }
        }
        // The glow is released whether or not the rotation was running.
        mText.release();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Animations begin automatically on attach, so callers do not have to start them.
        startLoadAnim();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLogoAnim != null) {
            if (mLogoAnim.isRunning()) {
                mLogoAnim.cancel();
            }
        }
        mText.release();
    }

    public void setIconLayerColorList(int[] colors) {
        mLogo.setLayerColor(colors);
    }

    public void setIsColorful(boolean colorful) {
        mIsColorfulStyle = colorful;
        mLogo.setColorfulStyle(colorful);
    }

    public void setIsSmallIcon(boolean isSmall) {
        mIsSmallLogo = isSmall;
        mLogo.setIsSmall(isSmall);
    }

    public void setMessage(String message) {
        mMessage = message;
        // Unlike init, this always makes the text visible, even for an empty message. The glow
        // starts only on the next startLoadAnim.
        mText.setVisibility(VISIBLE);
        mText.setText(message);
    }

    public void startLoadAnim() {
        if (mLogoAnim == null) {
            return;
        }
        // Cancelling first makes the rotation restart from 0 degrees instead of continuing
        // mid-turn.
        if (mLogoAnim.isRunning()) {
            mLogoAnim.cancel();
        }
        mLogoAnim.start();
        // The glow runs only while the text is visible, so a hidden message never animates.
        if (mText.getVisibility() == VISIBLE) {
            mText.startGlowingAnimation();
        }
    }

}
