package com.alnovia.aicymanager.briefing

import android.net.Uri
import android.os.Bundle
import com.alnovia.aicymanager.AppKoin
import com.alnovia.aicymanager.policy.PolicyStore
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BriefingProviderTest {

    @Test
    fun cardDataFromAnotherAppReachesTheTriggerOnlyAfterConsent() {
        val app = RuntimeEnvironment.getApplication()
        AppKoin.start(app)
        AicyHelper.init(InitOption.InitOptionBuilder().context(app).build())
        val path = "com.example.notes.NotesWidget"
        val key = "${app.packageName}_$path"
        fun option(data: String) = DataOption.DataOptionBuilder()
            .widgetPath(path).name("Notes").data(data).widthModel(WidthModel.Half).build()

        // Before privacy is agreed the provider answers null and keeps nothing.
        AicyHelper.notifyDataChange(option("[\"milk\"]"))
        val uri = Uri.parse("content://com.alnovia.aicymanager.provider.briefing")
        val request = Bundle().apply { putString("path", path); putString("package_name", app.packageName) }
        assertNull(app.contentResolver.call(uri, "get_capsule", null, request))
        Thread.sleep(300)
        assertTrue(BriefingTrigger.updateCache.isEmpty())

        // Agreed: the card waits for the next briefing refresh, as sent.
        PolicyStore().agreePrivacy(true)
        assertTrue(AicyHelper.notifyDataChange(option("[\"milk\",\"eggs\"]")))
        assertTrue(AppKoin.waitFor { BriefingTrigger.updateCache.containsKey(key) })
        val card = BriefingTrigger.updateCache[key]!!
        assertEquals("Notes", card.name)
        assertEquals("[\"milk\",\"eggs\"]", card.data)
        assertEquals(WidthModel.Half, card.widthModel)
        assertTrue(AicyHelper.onEvent(path, "click"))

        // The app takes its card back.
        AicyHelper.deleteWidget(path)
        assertTrue(AppKoin.waitFor { BriefingTrigger.updateCache.isEmpty() })
    }
}
