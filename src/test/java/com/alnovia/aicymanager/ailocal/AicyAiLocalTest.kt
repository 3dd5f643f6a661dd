package com.alnovia.aicymanager.ailocal

import com.alnovia.ai.edge.component.AIEdge
import com.alnovia.aicymanager.AppHost
import host.algorithmpool.AlgorithmPoolHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class AicyAiLocalTest {

    /** The first chat sets AIEdge up on the device's algorithm pool and answers from its model. */
    @Test
    fun chatInitsTheOnDeviceModelAndAnswers() {
        val app = RuntimeEnvironment.getApplication()
        ShadowBuild.setSystemOnChipModel("SM8650")
        AlgorithmPoolHost.install(app)
        val reply = GlobalScope.async(Dispatchers.IO) { AicyAiLocal.chat("today I cooked") }
        AppHost.waitFor { reply.isCompleted }
        assertEquals(true, AicyAiLocal.isAiReady)
        assertEquals("You said: today I cooked", reply.getCompleted())

        // Once the idle release frees the model, the next chat sets it up again.
        AicyAiLocal.release()
        assertEquals(false, AicyAiLocal.isAiReady)
        AppHost.waitFor { !AIEdge.isLLMReady() }
        val again = GlobalScope.async(Dispatchers.IO) { AicyAiLocal.chat("then I ate") }
        AppHost.waitFor { again.isCompleted }
        assertEquals("You said: then I ate", again.getCompleted())
    }
}
