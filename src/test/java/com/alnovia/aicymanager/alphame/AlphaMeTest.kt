/*
 * Checks that ILocation and IUserPersona, resolved from Koin, read their answers from the AlphaMe
 * service that AppHost starts. Before the service holds data, location and home address are null.
 * After its fields are set, location returns the coordinate pair and the address getters return a
 * label paired with the address. The time away from home is the third element of its triple, and
 * the unset off-duty time stays null. getUserPersona answers through a callback, so a latch waits
 * for its JSON.
 */
package com.alnovia.aicymanager.alphame

import com.alnovia.aicymanager.AppHost
import com.alnovia.aicymanager.lib.alphame.ILocation
import com.alnovia.aicymanager.lib.alphame.IUserPersona
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AlphaMeTest {

    @Test
    fun locationAndPersonaComeFromTheAlphaMeService() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.startAlphaMe()
        val location: ILocation = GlobalContext.get().get()
        val persona: IUserPersona = GlobalContext.get().get()
        val service = AppHost.alphaMe

        // Nothing known yet.
        assertNull(runBlocking { location.getLocationInfo() })
        assertNull(persona.getHomeAddrdess(app.packageName))

        service.lastLocation = arrayOf("113.5", "22.2")
        service.homeAddress = "Home Rd 1"
        service.companyAddress = "Work St 2"
        service.timeAwayFromHome = 1_700_000_000_000
        service.place = "1"
        // The array is compared element by element, since plain equality on arrays would compare
        // identity.
        assertArrayEquals(arrayOf("113.5", "22.2"), runBlocking { location.getLocationInfo() })
        assertEquals("家庭地址" to "Home Rd 1", persona.getHomeAddrdess(app.packageName))
        assertEquals("公司地址" to "Work St 2", persona.getCompanyAddress(app.packageName))
        assertEquals(1_700_000_000_000, persona.getTimeAwayFromHome(app.packageName)?.third)
        // No off-duty time was set on the service, so this getter must still return null.
        assertNull(persona.getOffDutyTime(app.packageName))

        // The persona: where the user is now (answered asynchronously) and the usual times.
        var result: String? = null
        // The latch passes the callback's result to the test thread and bounds the wait to ten
        // seconds.
        val done = CountDownLatch(1)
        persona.getUserPersona(app) { result = it; done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        val json = JSONObject(result!!)
        assertEquals("公司", json.getString("当前所处位置"))
        assertTrue(json.has("离家时间"))
    }
}
