/*
 * Fades a visible view from one alpha to another at constant speed after a delay.
 */
package com.alnovia.aicymanager.view

import android.view.View
import android.view.animation.LinearInterpolator

fun View.doFadeInAnimation(view: View, delay: Long, duration: Long, fromAlpha: Float, toAlpha: Float) {
    if (view.visibility == View.VISIBLE) {
        // Alpha jumps to fromAlpha at once, so the view shows that value during the delay; views
        // that are not visible are left alone.
        view.alpha = fromAlpha
        view.animate()
            .setStartDelay(delay)
            .setDuration(duration)
            .setInterpolator(LinearInterpolator())
            .alpha(toAlpha)
            .start()
    }
}
