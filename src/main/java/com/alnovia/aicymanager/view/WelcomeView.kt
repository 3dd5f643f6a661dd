/*
 * Hosts the welcome card layout and forwards start and end requests to its inner animation view.
 * startAnimation marks the card as shown on every call but starts the animation only while
 * isAnimating is false. endAnimation clears the flag and stops playback, and detaching from the
 * window does the same.
 */
package com.alnovia.aicymanager.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.WelcomeCardManager
import com.alnovia.aicymanager.lib.AicyLogger

class WelcomeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val welcomeViewRoot: ConstraintLayout
    private val welcomeAnimationView: WelcomeAnimationView
    var isAnimating = false

    init {
        LayoutInflater.from(context).inflate(R.layout.welcome_card_view, this, true).also { view ->
            welcomeViewRoot = view.findViewById(R.id.welcome_view_root)
            welcomeAnimationView = view.findViewById(R.id.welcome_animation_view)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops playback and resets isAnimating, so a view that is attached again can animate
        // again.
        endAnimation()
    }

    /**
     * Call before startAnimation, because the inner view dereferences this listener when playback
     * begins.
     */
    fun setListener(listener: IAnimationListener) {

        welcomeAnimationView.animatelistener = listener
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        AicyLogger.logi("change welcome isVis:${visibility == VISIBLE}")
    }

    fun startAnimation() {
        AicyLogger.logi("startAnimation isAnimating:${isAnimating}")
        WelcomeCardManager.setShown()
        if (!isAnimating) welcomeAnimationView.startAnimation()
        isAnimating = true
    }

    fun endAnimation() {
        isAnimating = false
        welcomeAnimationView.endAnimation()
    }
}
