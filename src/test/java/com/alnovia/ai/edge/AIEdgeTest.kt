/*
 * Tests AIEdge start-up, reporting of the service connection, and model resource downloads, using
 * EdgeTestBase helpers. initAll returns the names of the models that came up, or null when init
 * stops early, and errors collects (status code, model list) pairs. Shadowed Build and
 * package-manager state drive the unsupported-device and missing-service paths. The download test
 * polls the embedding downloader's status through each step from start to finish.
 */
package com.alnovia.ai.edge

import com.alnovia.ai.edge.component.AIEdge
import com.alnovia.ai.edge.component.config.AIEdgeConfig
import com.alnovia.ai.edge.component.knowledgebase.constants.InitStatus
import com.meizu.aiservice.api.download.IDownloadCallback
import com.meizu.aiservice.download.RemoteModel
import host.algorithmpool.AlgorithmPoolHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AIEdgeTest : EdgeTestBase() {

    @Test
    fun initLoadsTheModelsAndReportsTheServiceConnection() {
        assertEquals(listOf("embedding", "reranking", "chat"), initAll())
        assertTrue(AIEdge.isEmbeddingReady() && AIEdge.isRerankingReady() && AIEdge.isLLMReady())
        // The property read goes through the bound algorithm pool, so it also shows the binding is
        // live after init.
        assertEquals("true", AIEdge.iAlgorithmPool!!.getProperties("cta"))

        // Unbinding reports a disconnect with no model list; rebinding adds a reconnect as the
        // second entry.
        AIEdge.unBindService()
        await { errors.isNotEmpty() }
        assertEquals(InitStatus.AI_SERVICE_DISCONNECTED.code to null, errors.last())
        AIEdge.bindService()
        await { errors.size == 2 }
        assertEquals(InitStatus.AI_SERVICE_RECONNECTED.code to null, errors.last())

        // Exactly one connection is bound; waitFor polls because release may unbind after it
        // returns.
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        AIEdge.release()
        waitFor { shadowOf(app).boundServiceConnections.isEmpty() }
    }

    @Test
    fun initReportsWhatTheDeviceCannotRun() {
        // A processor that the library does not run chat on leaves chat to a remote model.
        ShadowBuild.setSystemOnChipModel("other")
        // An unknown chip drops only chat, and it is reported once as DEVICE_NOT_SUPPORT with
        // ["chat"].
        assertEquals(listOf("embedding", "reranking"), initAll())
        assertEquals(InitStatus.DEVICE_NOT_SUPPORT.code to listOf("chat"), errors.single())
        assertFalse(AIEdge.isLLMReady())

        // Without the service app init stops at its version check.
        shadowOf(app.packageManager).deletePackage(AlgorithmPoolHost.PACKAGE)
        // Cleared so that single() sees only this second init's report.
        errors.clear()
        assertEquals(null, initAll())
        assertEquals(InitStatus.AI_SERVICE_VERSION_CODE_NOT_SUPPORT.code to null, errors.single())
    }

    @Test
    fun resourcesAreCheckedDownloadedPausedAndCancelled() {
        // Only embedding and streaming chat are enabled; of these, the update check lists
        // embedding alone.
        init(AIEdgeConfig.Builder().useEmbeddingModel(true).useStreamingChatLanguageModel(true).build())
        var update: Pair<Boolean, List<RemoteModel>?>? = null
        AIEdge.checkResourceUpdate(object : AIEdge.OnResourceUpdateListener {
            override fun onResourceUpdate(hasNewVersion: Boolean, remoteModels: List<RemoteModel>?) {
                update = hasNewVersion to remoteModels
            }
        })
        await { update != null }
        assertTrue(update!!.first)
        assertEquals(listOf("embedding"), update!!.second!!.map { it.name })

        val progress = mutableListOf<Int>()
        val callback = object : IDownloadCallback.Stub() {
            override fun onUpdate(model: String, status: Int, percent: Int) {
                progress += percent
            }
        }
        // The same downloader is polled after each call: status 2 after start, 3 after pause, 6
        // after cancel, and 5 once the restart has run to the end.
        val downloader = AIEdge.iAlgorithmPool!!.getModelManager("embedding").getDownloader(null)
        AIEdge.startDownLoadResource(callback)
        waitFor { downloader.status == 2 }
        AIEdge.pauseDownLoadResource()
        waitFor { downloader.status == 3 }
        AIEdge.cancelDownLoadResource()
        waitFor { downloader.status == 6 }
        // This overload restarts with an explicit name map and the same callback, which pausing
        // had unregistered.
        AIEdge.startDownLoadResource(mapOf("embedding" to "embedding"), callback)
        await { downloader.status == 5 }
        // Pausing unregisters the callback, so the cancel is not reported to it.
        assertEquals(listOf(0, 0, 0, 25, 50, 75, 100), progress)
        // Once the download has finished, checkUpdate(true) for embedding returns 0.
        assertEquals(0, AIEdge.iAlgorithmPool!!.getModelManager("embedding").checkUpdate(true))
    }
}
