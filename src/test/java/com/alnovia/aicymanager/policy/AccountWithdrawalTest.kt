/*
 * Drives withdrawal of consent from the privacy settings page while an account is signed in. The
 * test signs in, consents, waits for the account token and then confirms the withdraw dialog with
 * its checkbox ticked. Consent must still stand while the verification screen, started for a
 * result, is open, and is cleared only after that screen returns RESULT_OK.
 */
package com.alnovia.aicymanager.policy

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import com.alnovia.aicymanager.AppHost
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.account.AgentAccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Withdrawal on the privacy settings page by a signed-in user. The account manager keeps the first Application it
 * is given for the process, so this class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
class AccountWithdrawalTest {

    @Test
    fun withdrawingWithTheAccountVerifiesItFirst() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.signIn(app, "42")
        AppHost.consent(app)
        // Waits until the account token is filled, so that the withdrawal below takes the
        // signed-in route that starts verification.
        assertTrue(AppHost.waitFor { AgentAccountManager.INSTANCE.token.isNotEmpty() })
        val activity = Robolectric.buildActivity(PrivacySettingActivity::class.java).setup().get()
        activity.requireViewById<View>(R.id.withdraw_privacy_policy).performClick()
        val dialog = latestAlert()!!
        // Ticks the dialog's checkbox before confirming, which is the case under test.
        dialog.requireViewById<CheckBox>(android.R.id.checkbox).isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val verify = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PolicyUtils.REQUEST_VER, verify.requestCode)
        // Consent is kept while verification is pending.
        assertTrue(PolicyUtils.hasAgreePrivacy())

        // Sending RESULT_OK back for the same intent plays a successful verification, and settle()
        // lets the result handling finish before the check.
        shadowOf(activity).receiveResult(verify.intent, Activity.RESULT_OK, Intent())
        settle()
        assertFalse(PolicyUtils.hasAgreePrivacy())
    }
}
