/*
 * Drives the model manager that the pool gives for "embedding" through update checks, uninstall,
 * install, default model, reset and downloads. The first test takes the model from version 1 to
 * uninstalled, then to an installed version 2, and then back to version 1 by reset. The second
 * starts, pauses and resumes a downloader while a callback records progress, until the model
 * reaches version 2. It then copies a local file through a separately bound background download
 * service. idle() sits wherever queued work must finish before the next check.
 */
package com.meizu.aiservice.api.models

import android.content.ComponentName
import android.net.Uri
import android.os.IBinder
import com.meizu.aiservice.PoolTestBase
import com.meizu.aiservice.api.IAlgorithmState
import com.meizu.aiservice.api.download.IDownloadCallback
import com.meizu.aiservice.api.download.IDownloader
import com.meizu.aiservice.api.task.AlgorithmToken
import com.meizu.aiservice.api.task.AlgorithmTokenCallback
import com.meizu.aiservice.download.CommonDownloaderBundle
import com.meizu.aiservice.download.IBgDownloadService
import com.meizu.aiservice.download.ModelDownloaderBundle
import com.meizu.aiservice.download.RemoteModelBundle
import com.meizu.aiservice.model.ModelInstallBundle
import com.meizu.aiservice.model.ModelUninstallBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ModelManagerTest : PoolTestBase() {

    /**
     * Records each onUpdate call as a (status, progress) pair in call order, so the last entry is
     * the latest report. The model name is not kept.
     */
    class Progress : IDownloadCallback.Stub() {
        val updates = mutableListOf<Pair<Int, Int>>()
        override fun onUpdate(model: String, status: Int, progress: Int) { updates += status to progress }
    }

    @Test
    fun managerReportsUpdatesAndInstallsModels() {
        val pool = connect()
        val manager = pool.getModelManager("embedding")
        assertEquals(listOf("embedding.model" to 1), manager.models.map { it.key to it.version })
        assertEquals(IModelState.CHECK_UPDATE_LOCAL_UPDATABLE, manager.checkUpdate(false))
        assertEquals(IModelState.CHECK_UPDATE_REMOTE_UPDATABLE, manager.checkUpdate(true))
        assertEquals(listOf(2), RemoteModelBundle(manager.getUpdate(true, true)).models.map { it.version_code })

        val done = object : AlgorithmTokenCallback() {}
        // After uninstalling every model, the pool reports that the resources need an update,
        // loading gives null, and setDefaultModel fails with -1 until the model is installed
        // again.
        manager.uninstall(AlgorithmToken(), ModelUninstallBundle().setTargetModel(ModelUninstallBundle.TARGET_MODEL_ALL).bundle, done)
        assertTrue(done.algorithmToken.isResultSuccess)
        assertEquals(IAlgorithmState.CHECK_RESOURCES_NEED_UPDATE, pool.checkResources("embedding"))
        assertNull(pool.loadAlgorithm("embedding"))
        assertEquals(-1, manager.setDefaultModel("embedding.model"))

        val token = AlgorithmToken()
        manager.install(token, ModelInstallBundle().setTargetModel("embedding.model").setVersion(2).bundle, done)
        assertTrue(token.isResultSuccess)
        assertEquals(0, manager.setDefaultModel("embedding.model"))
        assertEquals(IModelState.CHECK_UPDATE_NO_UPDATE, manager.checkUpdate(true))
        // chat.model is installed through the embedding manager, and the failure is expected to
        // reach the shared callback.
        manager.install(AlgorithmToken(), ModelInstallBundle().setTargetModel("chat.model").bundle, done)
        assertTrue(done.algorithmToken.isResultFailed)

        // reset with null arguments is expected to bring the model list back to version 1.
        manager.reset(AlgorithmToken(), null, done)
        assertEquals(listOf(1), manager.models.map { it.version })
    }

    @Test
    fun downloadsRunPauseAndFinish() {
        val pool = connect()
        val manager = pool.getModelManager("embedding")
        val downloader = manager.getDownloader(ModelDownloaderBundle().setModelName("embedding").bundle)
        val progress = Progress()
        downloader.registerCallback("embedding", progress)

        downloader.start(null)
        assertEquals(IAlgorithmState.CHECK_RESOURCES_DOWNLOADING, pool.checkResources("embedding"))
        // The status read right after pause must equal the status after idle(), so a paused
        // download is expected not to advance while queued work runs.
        downloader.pause(null)
        val paused = downloader.status
        idle()
        assertEquals(paused, downloader.status)
        // After the resume, the final progress report must be 100, the installed model must be
        // version 2 and no local update may remain.
        downloader.start(null)
        idle()
        assertEquals(100, progress.updates.last().second)
        assertEquals(IModelState.CHECK_UPDATE_NO_UPDATE, manager.checkUpdate(false))
        assertEquals(listOf(2), manager.models.map { it.version })
        // The pool hands out the same download for the model.
        assertEquals(downloader.status, pool.getDownloader(ModelDownloaderBundle().setModelName("embedding").bundle).status)

        // A background download of a file, through its own bind.
        val source = File(app.cacheDir, "source.bin").apply { writeText("model bytes") }
        val args = CommonDownloaderBundle().setFileName("copy.bin").setUrl(Uri.fromFile(source).toString())
        var background: IDownloader? = null
        // bindService returning true only means the bind was made. The downloader comes through
        // onServiceConnected, and background!! is read without idling, so that callback must
        // already have run.
        assertTrue(IBgDownloadService.bindService(app, args, object : IBgDownloadService.BindCallback {
            override fun onError(e: Exception) {}
            override fun onServiceConnected(iDownloader: IDownloader, componentName: ComponentName, iBinder: IBinder) { background = iDownloader }
            override fun onServiceDisconnected(componentName: ComponentName) {}
        }))
        background!!.start(args.bundle)
        idle()
        assertEquals("model bytes", File(app.filesDir, "copy.bin").readText())
    }
}
