/*
 * Checks that card data another app sends through the AicyHelper SDK reaches
 * BriefingTrigger.updateCache only after privacy consent. Before consent, the provider's
 * get_capsule call returns null and the cache stays empty. After AppHost.consent, the next
 * notifyDataChange is stored under the sender's package and widget path, with name, data and width
 * as sent, and an event for the card is accepted. deleteWidget then removes the entry. The SDK is
 * initialised with the notes app's context, so the data is attributed to that package.
 */
package com.alnovia.aicymanager.briefing

import android.net.Uri
import android.os.Bundle
import com.alnovia.aicymanager.AppHost
import com.alnovia.aicymanager.sdk.AicyHelper
import com.alnovia.aicymanager.sdk.DataOption
import com.alnovia.aicymanager.sdk.InitOption
import com.alnovia.aicymanager.sdk.WidthModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BriefingProviderTest {

    @Test
    fun cardDataFromAnotherAppReachesTheTriggerOnlyAfterConsent() {
        val app = RuntimeEnvironment.getApplication()
        // The notes app, one of the config's apps, sends its card through the SDK.
        val notes = AppHost.otherApp(app, "com.meizu.notepaper")
        AicyHelper.init(InitOption.InitOptionBuilder().context(notes).build())
        val path = "com.example.notes.NotesWidget"
        // Cache keys join the package name and the widget path with an underscore, for example the
        // notes package followed by _com.example.notes.NotesWidget.
        val key = "${notes.packageName}_$path"
        fun option(data: String) = DataOption.DataOptionBuilder()
            .widgetPath(path).name("Notes").data(data).widthModel(WidthModel.Half).build()

        // Before privacy is agreed the provider answers null and keeps nothing.
        AicyHelper.notifyDataChange(option("[\"milk\"]"))
        val uri = Uri.parse("content://com.alnovia.aicymanager.provider.briefing")
        val request = Bundle().apply { putString("path", path); putString("package_name", notes.packageName) }
        assertNull(app.contentResolver.call(uri, "get_capsule", null, request))
        // Nothing signals that a send was dropped, so a fixed pause gives the asynchronous call
        // time to arrive before the cache is confirmed still empty.
        Thread.sleep(300)
        assertTrue(BriefingTrigger.updateCache.isEmpty())

        // Agreed: the card waits for the next briefing refresh, as sent.
        AppHost.consent(app)
        // The second send carries two items, so the stored data proves it was kept as sent and not
        // merged with the dropped first send.
        assertTrue(AicyHelper.notifyDataChange(option("[\"milk\",\"eggs\"]")))
        assertTrue(AppHost.waitFor { BriefingTrigger.updateCache.containsKey(key) })
        val card = BriefingTrigger.updateCache[key]!!
        assertEquals("Notes", card.name)
        assertEquals("[\"milk\",\"eggs\"]", card.data)
        assertEquals(WidthModel.Half, card.widthModel)
        assertTrue(AicyHelper.onEvent(path, "click"))

        // The app takes its card back.
        AicyHelper.deleteWidget(path)
        // Removal is also asynchronous, so the test waits for the cache to empty.
        assertTrue(AppHost.waitFor { BriefingTrigger.updateCache.isEmpty() })
    }
}
