/*
 * Exercises the image and speech algorithms served by the pool. Each algorithm is loaded by name
 * from the connection PoolTestBase sets up, and its binder is wrapped in the matching Stub
 * interface. Inputs are built as tiny PNGs, shared memory or a raw PCM file, and outputs are
 * decoded and checked by size, pixel or text. Each call gets a fresh AlgorithmToken, except where
 * the test later reads that token's result.
 */
package com.meizu.aiservice.algorithm

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.os.SharedMemory
import com.meizu.aiservice.PoolTestBase
import com.meizu.aiservice.algorithm.chineseclip.IChineseClip
import com.meizu.aiservice.algorithm.facerestore.IFaceRestore
import com.meizu.aiservice.algorithm.imageextend.IImageExtend
import com.meizu.aiservice.algorithm.imageinpaint.IImageInpaint
import com.meizu.aiservice.algorithm.imageinpaint.InpaintResultBundle
import com.meizu.aiservice.algorithm.imagematting.IImageMatting
import com.meizu.aiservice.algorithm.imagematting.MattingResultBundle
import com.meizu.aiservice.algorithm.interactivesegment.IInteractiveSegment
import com.meizu.aiservice.algorithm.interactivesegment.SegmentResultBundle
import com.meizu.aiservice.algorithm.noisereduction.INoiseReduction
import com.meizu.aiservice.algorithm.voice.ISpeechRecognition
import com.meizu.aiservice.algorithm.voice.asr.SpeechRecognitionCallback
import com.meizu.aiservice.api.callback.IIntCallback
import com.meizu.aiservice.api.task.AlgorithmToken
import com.meizu.aiservice.args.MultiImageBundle
import com.meizu.aiservice.args.SingleFileBundle
import com.meizu.aiservice.args.SingleImageBundle
import com.meizu.aiservice.result.ImageEdgeResultBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImageAlgorithmsTest : PoolTestBase() {

    /**
     * These are ARGB ints: -1 is opaque white and 0xff000000 is opaque black.
     */
    private val white = -1
    private val black = 0xff000000.toInt()

    @Test
    fun imageAlgorithmsProcessTheGivenPixels() {
        val pool = connect()
        // A black square at (1,1)-(2,2) on white.
        val picture = png(4, white, white, white, white, white, black, black, white, white, black, black, white, white, white, white, white)
        // This bundle is reused as the input for each image algorithm below.
        val image = SingleImageBundle.from(app, picture)
        val param = Bundle().apply { putBundle(ImageEdgeResultBundle.KEY_IMAGE, image.bundle) }

        val matting = IImageMatting.Stub.asInterface(pool.loadAlgorithm("image_matting"))
        val cut = MattingResultBundle(matting.cutImage(AlgorithmToken(), param, 5))
        // Rect's right and bottom are exclusive, so (1, 1, 3, 3) bounds exactly the 2x2 black
        // square.
        assertEquals(Rect(1, 1, 3, 3), cut.region)
        assertEquals(white, decode(cut.image).getPixel(2, 2))

        val segment = IInteractiveSegment.Stub.asInterface(pool.loadAlgorithm("interactive_segment"))
        val token = AlgorithmToken()
        // The tap is at the white corner (0, 0). The mask is expected to keep white at (3, 3) and
        // to be transparent (0) inside the square at (1, 1).
        val mask = decode(SegmentResultBundle(segment.segmentImage(token, param, 5, arrayOf(Point(0, 0)))).image)
        assertTrue(token.isResultSuccess)
        assertEquals(listOf(white, 0), listOf(mask.getPixel(3, 3), mask.getPixel(1, 1)))

        val restore = IFaceRestore.Stub.asInterface(pool.loadAlgorithm("face_restoration"))
        // An image 4 pixels wide, at scale 2, is expected back 8 pixels wide.
        assertEquals(8, decode(ImageEdgeResultBundle(restore.generate(AlgorithmToken(), image.bundle, 2f)).image).width)

        val progress = mutableListOf<Int>()
        val onProgress = object : IIntCallback.Stub() {
            override fun onCall(value: Int) { progress += value }
        }
        val extend = IImageExtend.Stub.asInterface(pool.loadAlgorithm("image_extend"))
        // The rect's top of 2 matches the expected height: 4 rows plus 2 gives 6.
        assertEquals(6, decode(ImageEdgeResultBundle(extend.extendImage(AlgorithmToken(), image.bundle, 1L, Rect(0, 2, 0, 0), onProgress)).image).height)

        val inpaint = IImageInpaint.Stub.asInterface(pool.loadAlgorithm("image_inpaint"))
        // The mask is a second bundle of the same picture.
        val images = MultiImageBundle().put("image", image).put("mask", SingleImageBundle.from(app, picture))
        val filled = InpaintResultBundle(inpaint.inpaintImage(AlgorithmToken(), images.bundle, 1L, onProgress))
        // The mask is the light part, so the square stays and the rest takes its colour.
        assertEquals(black, decode(filled.image).getPixel(0, 0))
        // Extend and inpaint share one callback, so this list holds the progress from both calls,
        // in call order.
        assertEquals(listOf(100, 50, 100), progress)

        // 16 bytes hold four ints, the 2x2 pixels passed below; only the last one is non-zero.
        val pixels = SharedMemory.create("pixels", 16).apply { mapReadWrite().asIntBuffer().put(intArrayOf(0, 0, 0, 40)) }
        val noise = INoiseReduction.Stub.asInterface(pool.loadAlgorithm("noise_reduction"))
        // The expected 10 equals 40 divided among the four pixels.
        assertEquals(10, noise.process(AlgorithmToken(), pixels, 2, 2).mapReadOnly().asIntBuffer().get(0))

        val clip = IChineseClip.Stub.asInterface(pool.loadAlgorithm("chinese_clip"))
        // Each feature is 64 floats: one from a plain white 2x1 bitmap, and one from the test
        // picture.
        val plain = FloatArray(64).also { clip.extractImageFeature(Bitmap.createBitmap(intArrayOf(white, white), 2, 1, Bitmap.Config.ARGB_8888), it) }
        val mixed = FloatArray(64).also { clip.extractImageFeature(decode(image), it) }
        // 2 * 64 * 4 bytes hold two 64-float vectors, plain at index 0 and mixed at index 1.
        val group = SharedMemory.create("features", 2 * 64 * 4).apply { mapReadWrite().asFloatBuffer().put(plain).put(mixed) }
        val score = FloatArray(1)
        // A query with mixed, which is stored at index 1, is expected to pick index 1 with a score
        // of 1.
        assertEquals(1, clip.selectBestImage(mixed, group, score))
        assertEquals(1f, score[0], 1e-5f)
    }

    @Test
    fun speechRecognitionDescribesTheVoicedParts() {
        val pool = connect()
        // One second of 16 kHz PCM: two loud bursts of 100 ms.
        val samples = ShortArray(16000) { if (it in 1600 until 3200 || it in 8000 until 9600) 3000 else 0 }
        // 16000 samples of 2 bytes each take 32000 bytes, written little-endian. The bursts sit at
        // 100–200 ms and 500–600 ms.
        val pcm = File(app.cacheDir, "voice.pcm").apply {
            writeBytes(ByteBuffer.allocate(32000).order(ByteOrder.LITTLE_ENDIAN).apply { asShortBuffer().put(samples) }.array())
        }
        // The PCM file is passed by path under the "file" key.
        val param = Bundle().apply { putBundle("file", SingleFileBundle.from(pcm.path).bundle) }
        var heard: String? = null
        var failure: Throwable? = null
        val speech = ISpeechRecognition.Stub.asInterface(pool.loadAlgorithm("speech_recognition"))
        val callback = object : SpeechRecognitionCallback() {
            // On success the test keeps only the event and the content, as "event: content".
            override fun onSuccess(language: String, emotion: String, event: String, withIT: Boolean, content: String) { heard = "$event: $content" }
            override fun onError(throwable: Throwable) { failure = throwable }
        }
        speech.recongnize(AlgorithmToken(), param, callback)
        assertEquals("Speech: 2 voiced parts in 1000 ms", heard)

        // An empty bundle carries no file, so this call is expected to end in onError.
        speech.recongnize(AlgorithmToken(), Bundle(), callback)
        assertTrue(failure != null)
    }
}
