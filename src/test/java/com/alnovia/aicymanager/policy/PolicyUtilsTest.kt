/*
 * Tests the consent record kept by PolicyUtils: granting it and withdrawing it locally, then
 * spotting a newer policy version after the user has agreed. setUp clears consent, forced updates
 * and tips first, because PolicyUtils keeps them between tests.
 */
package com.alnovia.aicymanager.policy

import com.meizu.flyme.policy.sdk.PolicySdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PolicyUtilsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetConsent()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun agreeingAndWithdrawingSetTheConsentThatGatesTheApp() {
        assertFalse(PolicyUtils.hasAgreePrivacy())
        PolicyUtils.agreePrivacy(true)
        assertTrue(PolicyUtils.hasAgreePrivacy())
        // With the local verify type, withdrawal clears consent at once, with no verification
        // screen in between.
        PolicyUtils.upWithdraw(app, PolicySdk.VERIFY_TYPE_LOCAL)
        assertFalse(PolicyUtils.hasAgreePrivacy())
    }

    @Test
    fun aNewVersionOfAnAgreedPolicyForcesARegrant() {
        // Agreeing through the first dialog sets the baseline that the newer category map is
        // compared against.
        PolicyDialog.showFirstDialog(app)
        latestAlert()!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(PolicyUtils.isUpdateForce())

        // The app ships a new privacy policy.
        PolicySdk.initSDK(app, "", "", "", PolicyUtils.getLocalCategoryMap() + ("pp" to "file:////android_asset/pp_1.html"))
        val regrant = mutableListOf<String>()
        // The callback receives each policy found newer. Only "pp" changed, so the list is exactly
        // ["pp"] and the forced type is PP.
        PolicyUtils.checkNewestPolicy(app) { regrant += it }
        assertEquals(listOf("pp"), regrant)
        assertTrue(PolicyUtils.isUpdateForce())
        assertEquals(listOf(PolicyUtils.UpdateType.PP), PolicyUtils.getUpdateForceType())
        // agreeNewForce clears the forced state, as resetConsent also does between tests.
        PolicyUtils.agreeNewForce()
        assertFalse(PolicyUtils.isUpdateForce())
    }
}
