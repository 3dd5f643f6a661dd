/*
 * Checks the routing activity that turns intent extras into a policy page. A "type" extra picks
 * the document opened in PolicyWebActivity, the "title" extra is passed on, and the activity
 * finishes either way. route() builds the activity from an explicit intent that carries the given
 * string pairs as extras, and tearDown stops Koin so each test's Application can start it afresh.
 */
package com.alnovia.aicymanager.policy

import android.content.Intent
import com.alnovia.aicymanager.PolicyRouteActivity
import com.meizu.flyme.policy.sdk.PolicyWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PolicyRouteActivityTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    private fun route(vararg extras: Pair<String, String>) = Robolectric.buildActivity(PolicyRouteActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PolicyRouteActivity::class.java).apply {
            extras.forEach { putExtra(it.first, it.second) }
        }).setup().get()

    @Test
    fun opensThePolicyOfItsExtrasAndFinishes() {
        val activity = route("type" to "pp", "title" to "Privacy Policy")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(PolicyWebActivity::class.java.name, opened.component!!.className)
        // The URL is compared exactly as the route builds it from the "pp" type.
        assertEquals("file:////android_asset/pp_0.html", opened.getStringExtra(PolicyWebActivity.EXTRA_URL))
        assertEquals("Privacy Policy", opened.getStringExtra(PolicyWebActivity.EXTRA_TITLE))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutATypeItOnlyFinishes() {
        // A title without a type starts nothing, yet the activity still finishes.
        val activity = route("title" to "Privacy Policy")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }
}
