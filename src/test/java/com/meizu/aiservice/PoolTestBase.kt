package com.meizu.aiservice

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import com.meizu.aiservice.api.AlgorithmPoolClient
import com.meizu.aiservice.api.IAlgorithmPool
import com.meizu.aiservice.api.IAlgorithmService
import com.meizu.aiservice.args.SingleFileBundle
import host.algorithmpool.AlgorithmPoolHost
import org.junit.After
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Installs the algorithm-pool stand-in, binds it as a client does, and releases the shared clients after each test. */
abstract class PoolTestBase {
    val app: Application = RuntimeEnvironment.getApplication()

    fun connect(): IAlgorithmPool {
        AlgorithmPoolHost.install(app)
        return AlgorithmPoolClient.getInstance().fetchRemote(app)!!
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A PNG file of the given ARGB pixels, as a file uri. */
    fun png(width: Int, vararg pixels: Int): Uri {
        val file = File.createTempFile("image", ".png", app.cacheDir)
        file.outputStream().use {
            Bitmap.createBitmap(pixels, width, pixels.size / width, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return Uri.fromFile(file)
    }

    fun decode(image: SingleFileBundle): Bitmap = image.openInputStream(app).use { BitmapFactory.decodeStream(it) }

    @After
    fun releaseClients() {
        AlgorithmPoolClient.getInstance().releaseClient(app)
        IAlgorithmService.releaseInstance(app)
    }
}
