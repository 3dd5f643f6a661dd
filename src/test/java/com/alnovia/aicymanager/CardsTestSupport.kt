package com.alnovia.aicymanager

import android.accounts.Account
import android.accounts.AccountManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Looper
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefing.BriefingGroup
import com.alnovia.aicymanager.briefing.BriefingPlugin
import com.alnovia.aicymanager.briefing.BriefingTrigger
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/** Runs the main looper while work on Dispatchers.IO comes back to it, until the condition holds (at most 8 s). */
fun settle(until: () -> Boolean = { false }) {
    val deadline = System.currentTimeMillis() + 8000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (until()) return
        Thread.sleep(10)
    }
}

/** Signs in the one Flyme account that the account SDK's stand-in reads. */
fun signIn() {
    AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(Account("1001", "com.meizu.account"), null, null)
}

/** An installed widget of another app, as the system describes it. */
fun widgetInfo(provider: ComponentName) = AppWidgetProviderInfo().apply {
    this.provider = provider
    providerInfo = ActivityInfo().apply {
        packageName = provider.packageName
        name = provider.className
        applicationInfo = ApplicationInfo().apply { packageName = provider.packageName }
    }
    initialLayout = android.R.layout.simple_list_item_1
}

const val NOTES_WIDGET = "com.meizu.flyme.notepaper.app.NotesAicyManagerWidgetProvider"

/** The briefing as the AI workflow hands it over: the notes card (a local card of the config) with its tip and title. */
fun briefingWithNotesCard(title: String, summary: String = "Two notes are due today", tip: String = "Two notes due") {
    BriefingCache.addLocalCard(NOTES_WIDGET)
    BriefingTrigger.onDataReady(
        RuntimeEnvironment.getApplication(), emptySet(),
        BriefingGroup(listOf(BriefingPlugin(null, null, "笔记", tip, title)), "Your day at a glance", summary),
        System.currentTimeMillis()
    )
}

/** A time zone in which the local time now reads hour:minute. */
fun zoneWhereItIs(hour: Int, minute: Int = 30): String {
    val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    val now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)
    val offset = ((hour * 60 + minute - now) % 1440 + 1440) % 1440
    return String.format("GMT+%02d:%02d", offset / 60, offset % 60)
}
