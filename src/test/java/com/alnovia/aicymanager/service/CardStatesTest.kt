package com.alnovia.aicymanager.service

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alnovia.aicymanager.ImmersivePageActivity
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.WelcomeCardManager
import com.alnovia.aicymanager.account.AccountReceiver
import com.alnovia.aicymanager.action.CardProcessor
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefingWithNotesCard
import com.alnovia.aicymanager.policy.PolicyUtils
import com.alnovia.aicymanager.settle
import com.alnovia.aicymanager.signIn
import com.alnovia.aicymanager.utils.SPUtils
import com.meizu.remotesurface.IRemoteMessenger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * The card's state as the assistant shows it half: sign-in, consent and content choose it. The account SDK's and
 * the briefing cache's state live for the process, so this class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
class CardStatesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        PolicyUtils.agreePrivacy(false)
        stopKoin()
    }

    private fun cardText(id: Int) = CardProcessor.containerView!!.findViewById<TextView>(id).text.toString()

    @Test
    fun theCardStateFollowsSignInConsentAndContent() {
        WelcomeCardManager.setShown()
        val service = Robolectric.buildService(WidgetWebService::class.java).create().get()
        val assistant = IRemoteMessenger.Stub.asInterface(service.onBind(Intent()))
        // What the service draws into the assistant's surface, and the assistant's word that it is connected.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(service.onCreateView(service))
        app.sendBroadcast(Intent("com.meizu.assistant.REMOTE_SERVICE").putExtra("remote_type", 1))
        val button = { CardProcessor.containerView!!.findViewById<Button>(R.id.child_action_1) }
        val cardShows = { text: Int ->
            settle { cardText(R.id.child_action_1) == app.getString(text) }
            assertEquals(app.getString(text), cardText(R.id.child_action_1))
        }

        cardShows(R.string.login_account)
        assertEquals(app.getString(R.string.content_login), cardText(R.id.card_brief))
        // The first show-half of the day is remembered, so its animation runs once a day.
        assistant.showHalf(true)
        settle { SPUtils.getString(app, WidgetWebService.KEY_ANIMATION_DATE, "")!!.isNotEmpty() }
        assertTrue(SPUtils.getString(app, WidgetWebService.KEY_ANIMATION_DATE, "")!!.isNotEmpty())

        // The user signs in to the Flyme account: the card asks for consent.
        signIn()
        AccountReceiver().onReceive(app, Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION))
        cardShows(R.string.agree_use)
        assertEquals(app.getString(R.string.privacy_card_title), cardText(R.id.card_brief))

        // Agreeing on the card: no briefing yet, so the card offers to ask Aicy (hidden on holidays).
        button().performClick()
        cardShows(R.string.ask_aicy)
        assertEquals(if (BriefingCache.isHoliday()) View.GONE else View.VISIBLE, button().visibility)

        // The AI briefing arrives: the card glows while it types the new summary, and opens the briefing page.
        // (Frames wait for the clock, so that the glow's running animation does not hurry it past the typing.)
        ShadowChoreographer.setPaused(true)
        val glows = { CardProcessor.containerView!!.findViewById<View>(R.id.ai_loading_view).visibility == View.VISIBLE }
        briefingWithNotesCard(title = "Two notes due today", summary = "Two notes are due today")
        settle(glows)
        assertTrue(glows())
        cardShows(R.string.check_detail)
        settle { cardText(R.id.card_brief).endsWith("Two notes are due today") }
        assertEquals(app.getString(R.string.text_hello) + "!\nTwo notes are due today", cardText(R.id.card_brief))
        // The same summary again does not glow.
        briefingWithNotesCard(title = "Two notes due today", summary = "Two notes are due today")
        settle(glows)
        assertFalse(glows())
        button().performClick()
        assertEquals(ImmersivePageActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // The next day's first show-half glows on the content card.
        SPUtils.putString(app, WidgetWebService.KEY_ANIMATION_DATE, "")
        assistant.showHalf(true)
        settle(glows)
        assertTrue(glows())
    }
}
