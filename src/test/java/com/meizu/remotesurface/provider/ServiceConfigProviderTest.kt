package com.meizu.remotesurface.provider

import android.net.Uri
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ServiceConfigProviderTest {

    @Test
    fun configStoredThroughProviderHelperIsReadBackFromTheManifestProvider() {
        val context = RuntimeEnvironment.getApplication()
        ProviderHelper.INSTANCE.init(context)
        ProviderHelper.INSTANCE.putConfigData("com.alnovia.aicymanager", "WidgetWebService")

        val uri = Uri.parse("content://com.meizu.remotesurface.provider")
        var stored: String? = null
        // While the write is pending, call may give null or a bundle without class_name. The safe
        // calls keep stored at null until the value appears.
        for (i in 0 until 100) {
            stored = context.contentResolver.call(uri, "config", null, null)?.getString("class_name")
            if (stored != null) break
            Thread.sleep(50)
        }
        assertEquals("WidgetWebService", stored)
        assertEquals("com.alnovia.aicymanager",
            context.contentResolver.call(uri, "config", null, null)?.getString("package_name"))
    }

    @Test
    fun writesInQuickSuccessionAndAfterAnUnreachableSpellAllArrive() {
        val context = RuntimeEnvironment.getApplication()
        val helper = ProviderHelper.INSTANCE
        helper.init(context)
        // The count that an earlier write left when the provider stayed unreachable for 30 s.
        ReflectionHelpers.setField(helper, "mShowCount", ProviderHelper.MAX_COUNT)
        helper.putConfigData("com.alnovia.aicymanager", "WidgetWebService")
        helper.show()

        val uri = Uri.parse("content://com.meizu.remotesurface.provider")
        var stored: Bundle? = null
        for (i in 0 until 100) {
            stored = context.contentResolver.call(uri, "config", null, null)
            // The loop waits for surface_visible, which show() writes, and then also expects
            // class_name from the earlier putConfigData. Both writes must therefore have arrived.
            if (stored?.getString("surface_visible") != null) break
            Thread.sleep(50)
        }
        assertEquals("visible", stored?.getString("surface_visible"))
        assertEquals("WidgetWebService", stored?.getString("class_name"))
    }
}
