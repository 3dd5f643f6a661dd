/*
 * Checks that the more menu anchored to a button runs its action on the first click and then
 * closes, and that a later click on the closed menu runs nothing. The counter collects the
 * action's calls, so its value is the number of times the action ran.
 */
package com.alnovia.aicymanager.view

import android.app.Activity
import android.widget.Button
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PopupWindowManagerTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theMoreMenuRunsItsActionOnceAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val anchor = Button(activity)
        activity.setContentView(anchor)
        val menu = PopupWindowManager()
        var ignored = 0
        // The lambda is the menu's action; each run adds one to the counter.
        menu.show(activity, anchor) { ignored++ }
        assertTrue(menu.isShowing())

        menu.performClick()
        assertEquals(1, ignored)
        assertFalse(menu.isShowing())
        // Once closed, a click has nothing to act on.
        menu.performClick()
        assertEquals(1, ignored)
    }
}
