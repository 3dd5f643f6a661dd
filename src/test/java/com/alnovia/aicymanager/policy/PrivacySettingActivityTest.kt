/*
 * Drives the privacy settings page with consent already given in setUp. Each document row shows a
 * dot while its update tip is pending, and opening the row clears both the dot and the tip.
 * Withdrawing on the device clears consent and the app's data and finishes the page.
 */
package com.alnovia.aicymanager.policy

import android.app.Activity
import android.app.ActivityManager
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.alnovia.aicymanager.AppHost
import com.alnovia.aicymanager.R
import com.meizu.flyme.policy.sdk.PolicyWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PrivacySettingActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetConsent()
        // Consent is given after the reset, so the page opens as it would for a user who has
        // agreed.
        AppHost.consent(app)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun launch() = Robolectric.buildActivity(PrivacySettingActivity::class.java).setup().get()

    /**
     * Finds the dot inside the given row's own view, because every row uses the same child id for
     * it.
     */
    private fun Activity.dot(row: Int) = requireViewById<View>(row).requireViewById<View>(R.id.arrow_right_new_message_point)

    @Test
    fun documentsOpenWithTheirUpdateDot() {
        // The SDK reports each policy the user has not agreed to in its newest version: they get a dot.
        PolicyUtils.runAfterAgree(app)
        val activity = launch()
        assertEquals("User Agreement", activity.requireViewById<View>(R.id.service_protocol).requireViewById<TextView>(R.id.title).text)
        assertEquals(View.VISIBLE, activity.dot(R.id.service_protocol).visibility)
        assertEquals(View.GONE, activity.dot(R.id.children_privacy_protection).visibility)

        activity.requireViewById<View>(R.id.service_protocol).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(PolicyWebActivity::class.java.name, opened.component!!.className)
        assertEquals("file:////android_asset/up_0.html", opened.getStringExtra(PolicyWebActivity.EXTRA_URL))
        // The click hides the dot at once and also clears the "up" tip kept in PolicyUtils.
        assertEquals(View.GONE, activity.dot(R.id.service_protocol).visibility)
        assertFalse(PolicyUtils.isUpdateTip("up"))
    }

    @Test
    fun withdrawingOnThisDeviceClearsConsentAndData() {
        val activity = launch()
        activity.requireViewById<View>(R.id.withdraw_privacy_policy).performClick()
        // No account is signed in here, so confirming withdraws locally without starting
        // verification.
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(PolicyUtils.hasAgreePrivacy())
        // The first settle only covers clearing consent. Clearing the data and finishing come
        // later on the main looper, so the looper runs 500 ms more before those checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(shadowOf(app.getSystemService(ActivityManager::class.java)).isApplicationUserDataCleared)
        assertTrue(activity.isFinishing)
    }
}
