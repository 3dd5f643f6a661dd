/*
 * Runs image and pixel algorithms as AlgorithmTask submissions against the pool and checks status,
 * progress, results and cancellation. A task takes an algorithm name and the pool, gets an action
 * that carries its input and result callback, and is submitted. submit gives a handler, or null
 * when the pool lacks the algorithm. Tasks stay waiting until idle(), so several are submitted
 * before one idle() and all their results are read afterwards.
 */
package com.meizu.aiservice.api.task

import android.graphics.Rect
import android.os.Bundle
import android.os.SharedMemory
import com.meizu.aiservice.PoolTestBase
import com.meizu.aiservice.algorithm.facerestore.FaceRestoreAction
import com.meizu.aiservice.algorithm.imageextend.ExtentImageAction
import com.meizu.aiservice.algorithm.imageinpaint.InpaintImageAction
import com.meizu.aiservice.algorithm.imageinpaint.InpaintResultBundle
import com.meizu.aiservice.algorithm.noisereduction.ReduceNoiseAction
import com.meizu.aiservice.api.callback.Callback0
import com.meizu.aiservice.api.callback.IBundleCallback
import com.meizu.aiservice.args.MultiImageBundle
import com.meizu.aiservice.args.SingleImageBundle
import com.meizu.aiservice.result.ImageEdgeResultBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AlgorithmTaskTest : PoolTestBase() {

    /**
     * Keeps only the last bundle passed to onCall. It stays null if the callback never runs, which
     * is how the cancelled task is checked.
     */
    class Result : IBundleCallback.Stub() {
        var bundle: Bundle? = null
        override fun onCall(args: Bundle?) { bundle = args }
    }

    @Test
    fun imageTasksRunWithStatusProgressAndCancel() {
        val pool = connect()
        // The colour values are written as Long literals and narrowed with toInt(), because opaque
        // ARGB values above 0x7fffffff do not fit an Int literal.
        val red = 0xffff0000.toInt()
        val blue = 0xff0000ff.toInt()
        val image = SingleImageBundle.from(app, png(2, red, blue, blue, red))

        val restored = Result()
        // The 2x2 input must come back 4x4. Pixel (2, 0) is expected to be blue, matching source
        // pixel (1, 0), which is blue in the row-major layout that the assertions assume.
        val handler = AlgorithmTask("face_restoration", pool).setAction(FaceRestoreAction(image, 2f, restored)).submit()!!
        assertEquals(AlgorithmTask.TASK_STATUS_WAITING, handler.status)
        idle()
        assertEquals(AlgorithmTask.TASK_STATUS_SUCCEEDED, handler.status)
        assertEquals(100, handler.progress)
        val bigger = decode(ImageEdgeResultBundle(restored.bundle!!).image)
        assertEquals(4 to 4, bigger.width to bigger.height)
        assertEquals(blue, bigger.getPixel(2, 0))

        val extended = Result()
        AlgorithmTask("image_extend", pool).setAction(ExtentImageAction(image, 7L, Rect(1, 0, 2, 1), extended)).submit()
        // In the mask only the third pixel is -1, which is 0xffffffff; the other three are 0. That
        // marks pixel (0, 1) of the image.
        val images = MultiImageBundle().put(InpaintImageAction.IMAGES_KEY_IMAGE, image)
            .put(InpaintImageAction.IMAGES_KEY_MASK, SingleImageBundle.from(app, png(2, 0, 0, -1, 0)))
        val inpainted = Result()
        AlgorithmTask("image_inpaint", pool).setAction(InpaintImageAction(images, 7L, inpainted)).submit()
        val pixels = intArrayOf(0, 0, 90, 0)
        val memory = SharedMemory.create("pixels", 16).apply { mapReadWrite().asIntBuffer().put(pixels) }
        var denoised: SharedMemory? = null
        AlgorithmTask("noise_reduction", pool).setAction(ReduceNoiseAction(memory, 2, 2, Callback0 { denoised = it })).submit()
        val canceled = Result()
        val pending = AlgorithmTask("face_restoration", pool).setAction(FaceRestoreAction(image, 2f, canceled)).submit()!!
        assertTrue(pending.cancel())
        idle()

        val wider = decode(ImageEdgeResultBundle(extended.bundle!!).image)
        assertEquals(5 to 3, wider.width to wider.height)
        assertEquals(red, wider.getPixel(0, 0))
        assertEquals(red, wider.getPixel(4, 2))
        val filled = InpaintResultBundle(inpainted.bundle!!)
        // The fill region is the single masked pixel at (0, 1). Its expected colour is the
        // per-channel mean of red, blue and red: red (255+0+255)/3 = 170 = 0xaa, green 0, blue
        // (0+255+0)/3 = 85 = 0x55, giving 0xffaa0055.
        assertEquals(listOf(0f, 1f, 1f, 1f), listOf(filled.x, filled.y, filled.width, filled.height))
        // The masked pixel takes the mean of the other three (red, blue, red).
        assertEquals(0xffaa0055.toInt(), decode(filled.image).getPixel(0, 1))
        // The expected 22 equals (0 + 0 + 90 + 0) / 4 in Int division.
        assertEquals(22, denoised!!.mapReadOnly().asIntBuffer().get(0))
        assertNull(canceled.bundle)
        assertFalse(handler.cancel())
    }

    @Test
    fun taskThatFailsWithoutAListenerReportsFailed() {
        val pool = connect()
        val handler = AlgorithmTask("face_restoration", pool).setAction(FaceRestoreAction(SingleImageBundle(), 2f, Result())).submit()!!
        idle()
        assertEquals(AlgorithmTask.TASK_STATUS_FAILED, handler.status)
    }

    @Test
    fun taskForAnAlgorithmThePoolLacksIsNotSubmitted() {
        val pool = connect()
        assertNull(AlgorithmTask("text2speech", pool).setAction(FaceRestoreAction(SingleImageBundle(), 1f, Result())).submit())
    }
}
