/*
 * Builds an AILoadingView from an attribute set with a message, a small icon and vertical
 * orientation. It checks the text child, the margin and logo size in pixels, and the logo's
 * rotation. Rotation is checked only after the view is attached and the main looper has advanced
 * 400 ms. A second check after cancelLoadAnim expects the angle to stay where it was.
 */
package com.meizu.common.widget

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import com.meizu.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AILoadingViewTest {

    @Test
    fun loadingViewShowsItsMessageAndTurnsItsLogoWhileAttached() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.aiLoadingTextMessage, "Thinking")
            .addAttribute(R.attr.aiLoadingIconSizeIsSmall, "true")
            .addAttribute(android.R.attr.orientation, "vertical")
            .build()
        val loading = AILoadingView(activity, attrs)
        val logo = loading.findViewById<AILogoView>(R.id.ai_logo)
        val text = loading.findViewById<AIGlowTextView>(R.id.ai_text)
        assertEquals(View.VISIBLE, text.visibility)
        assertEquals("Thinking", text.text.toString())
        // A vertical view puts the text 8 dp under the small (24 dp) logo.
        val density = activity.resources.displayMetrics.density
        // dp become px as dp * density + 0.5, truncated, which rounds. At density 1.0, 8 dp gives
        // 8 px and 24 dp gives 24 px; at 2.0 they give 16 and 48.
        assertEquals((8 * density + 0.5f).toInt(), (text.layoutParams as LinearLayout.LayoutParams).topMargin)
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the logo's own size.
        logo.measure(0, 0)
        assertEquals((24 * density + 0.5f).toInt(), logo.measuredWidth)

        activity.setContentView(loading)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val turned = logo.rotation
        assertNotEquals(0f, turned)

        loading.cancelLoadAnim()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(turned, logo.rotation)
    }
}
