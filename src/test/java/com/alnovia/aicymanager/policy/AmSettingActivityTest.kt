/*
 * Exercises the settings screen: its list of switches and privacy rows, a per-app switch that
 * persists, and the consent dialog on launch when the user agrees, rejects or faces a forced
 * update. setUp resets consent before each test, and tearDown stops Koin so the next test's
 * Application can start it again. The list is filled in the background, so list() runs the main
 * looper until the configured app's "Mail" row appears before any lookup.
 */
package com.alnovia.aicymanager.policy

import android.app.ActivityManager
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.utils.SPUtils
import com.meizu.flyme.policy.sdk.PolicyWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class AmSettingActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetConsent()

    @After
    fun tearDown() {
        // Ends the global Koin context so that starting it again for the next test's Application
        // does not clash.
        stopKoin()
    }

    /** Installs the first app of the config's list, so that it gets a row. */
    private fun installConfiguredApp(): String {
        // Only the config's first app is installed, with the label "Mail", which is the row that
        // list() waits for.
        val pkg = BriefingCache.config.app.first()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "Mail" }
        })
        return pkg
    }

    private fun launch() = Robolectric.buildActivity(AmSettingActivity::class.java).setup().get()

    /**
     * Waits at most 100 rounds, each of 10 ms of looper time and 10 ms of sleep, and stops early
     * once the Mail row exists; if the row never appears, the later lookup fails the test.
     */
    private fun AmSettingActivity.list(): RecyclerView =
        requireViewById<RecyclerView>(R.id.immersive_rv).also { rv -> settle { rv.findText("Mail") != null } }

    @Test
    fun settingsListShowsTheSwitchesAndOpensThePrivacyRows() {
        PolicyUtils.agreePrivacy(true)
        installConfiguredApp()
        val activity = launch()
        val list = activity.list()
        assertEquals("Aicy Manager", activity.getSupportActionBar()!!.title)
        for (text in listOf("Show the cards in the assistant", "Services", "Mail", "Privacy", "Privacy settings"))
            assertNotNull(text, list.findText(text))

        // The click goes to the row rather than the text, because the handler is on the row; row()
        // climbs to the RecyclerView's direct child.
        list.findText("Privacy settings")!!.row().performClick()
        assertEquals(PrivacySettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        list.findText("Personal information collected")!!.row().performClick()
        assertEquals("file:////android_asset/picl_0.html",
            shadowOf(activity).nextStartedActivity.getStringExtra(PolicyWebActivity.EXTRA_URL))

        // Turning the main switch off also disables the Mail row's switch, and settle() lets that
        // change reach the views.
        list.findText("Show the cards in the assistant")!!.row().performClick()
        settle()
        assertFalse(SwitchStatus.isMainSwitchOn())
        assertFalse(list.findText("Mail")!!.row().requireViewById<Switch>(R.id.switch1).isEnabled)
    }

    @Test
    fun appSwitchPersistsAcrossARelaunch() {
        PolicyUtils.agreePrivacy(true)
        val pkg = installConfiguredApp()
        val first = launch()
        // The starting state is read rather than assumed, so the test holds whatever default the
        // switch has.
        val was = first.list().findText("Mail")!!.row().requireViewById<Switch>(R.id.switch1).isChecked
        first.list().findText("Mail")!!.row().performClick()
        assertEquals(!was, SwitchStatus.isAppSwitchOn(pkg))
        // stored inverted: true means switched off
        assertEquals(was, SPUtils.getBoolean(app, pkg, false))
        first.finish()

        // The relaunch builds a new activity, so the checked state it shows can only come from
        // what was stored.
        val again = launch()
        assertEquals(!was, again.list().findText("Mail")!!.row().requireViewById<Switch>(R.id.switch1).isChecked)
    }

    @Test
    fun firstRunAsksForConsentAndAgreeingRecordsIt() {
        // With consent reset in setUp, launching is enough to bring up the first-run dialog.
        launch()
        val dialog = latestAlert()!!
        assertTrue(dialog.isShowing)
        assertEquals("Disagree", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(PolicyUtils.hasAgreePrivacy())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun consentAlreadyGivenShowsNoDialog() {
        PolicyUtils.agreePrivacy(true)
        launch()
        assertNull(latestAlert())
    }

    @Test
    fun rejectingConsentClearsTheAppsData() {
        val activity = launch()
        latestAlert()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Rejecting clears the app's data and then exits the process, and withoutExit turns that
        // exit into an exception so the test JVM survives it.
        withoutExit { settle() }
        assertFalse(PolicyUtils.hasAgreePrivacy())
        assertTrue(shadowOf(app.getSystemService(ActivityManager::class.java)).isApplicationUserDataCleared)
        // After the rejection the app starts the package named here, and the page finishes.
        assertEquals("com.meizu.assistant", shadowOf(app).nextStartedActivity.component!!.packageName)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forcedUpdateAsksAgainAndAgreeingClearsIt() {
        PolicyUtils.agreePrivacy(true)
        // Records a forced privacy-policy update with its text, which the dialog on launch must
        // quote; agreeing must then clear the force flag.
        PolicyUtils.dataStore!!.setUpdateCodeTextValue(PolicyStore.PRIVACY_UPDATE, PolicyStore.UPDATE_FORCE, "New section")
        launch()
        val dialog = latestAlert()!!
        val message = shadowOf(dialog).message.toString()
        assertTrue(message, message.contains("《Privacy Policy》") && message.contains("New section"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(PolicyUtils.isUpdateForce())
        assertTrue(PolicyUtils.hasAgreePrivacy())
    }
}
