/*
 * Checks the text algorithms served by the pool: chat, vision chat, embedding and reranking. Each
 * test loads an algorithm through loadAlgorithmWith with init strategy 0 and wraps the binder in
 * its Stub interface. The Collect callback gathers streamed tokens, the error and the final
 * response, so the tests can compare them with the callback's own output and counters.
 */
package com.meizu.aiservice.algorithm

import com.meizu.aiservice.PoolTestBase
import com.meizu.aiservice.algorithm.chat.ChatArgsBundle
import com.meizu.aiservice.algorithm.chat.ChatCallback
import com.meizu.aiservice.algorithm.chat.IChat
import com.meizu.aiservice.algorithm.chat.LlmChatMessage
import com.meizu.aiservice.algorithm.chat.LlmRuntimeArgsBundle
import com.meizu.aiservice.algorithm.embedding.IEmbedding
import com.meizu.aiservice.algorithm.reranking.IReranking
import com.meizu.aiservice.api.args.NoArgException
import com.meizu.aiservice.api.task.AlgorithmToken
import com.meizu.aiservice.args.LoadParamBundle
import com.meizu.aiservice.args.MultiImageBundle
import com.meizu.aiservice.args.SingleImageBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TextAlgorithmsTest : PoolTestBase() {

    /**
     * Keeps each streamed token in order, the last error and the done response; output, result and
     * the token counts come from ChatCallback itself.
     */
    class Collect : ChatCallback() {
        val tokens = mutableListOf<String>()
        var error: Throwable? = null
        var done: String? = null
        override fun onNext(token: String) { tokens += token }
        override fun onError(throwable: Throwable) { error = throwable }
        override fun onDone(response: String?) { done = response }
    }

    /**
     * Each call connects again; PoolTestBase releases the shared clients after every test.
     */
    private fun load(name: String) = connect().loadAlgorithmWith(name, LoadParamBundle().setInitStrategy(0).bundle)

    @Test
    fun chatStreamsItsReplyAndCountsTokens() {
        val chat = IChat.Stub.asInterface(load("chat"))
        val callback = Collect()
        val token = AlgorithmToken()
        chat.generateIn(token, listOf(LlmChatMessage.userMessage("hello world")),
            ChatArgsBundle().setSessionId("s1").setLora(null).setLLMRuntimeArgs(LlmRuntimeArgsBundle()).bundle, callback)
        assertEquals(AlgorithmToken.RESULT_SUCCEEDED, token.result)
        assertEquals(listOf("You ", "said: ", "hello ", "world"), callback.tokens)
        assertEquals("You said: hello world", callback.output)
        assertEquals(callback.output, callback.done)
        // The prompt's two words and the reply's four streamed pieces give the counts 2 and 4;
        // result is 0 here, compared with RESULT_LENGTH in the limited run below.
        assertEquals(listOf(0, 2, 4), listOf(callback.result, callback.promptTokens, callback.generateTokens))

        // A limit on new tokens ends the stream early, reported as a length stop.
        callback.clearOutput()
        // With the output cleared, only the one allowed token "You " remains.
        chat.generate(AlgorithmToken(), "hello", ChatArgsBundle().setLLMRuntimeArgs(LlmRuntimeArgsBundle().setMaxNewTokens(1)).bundle, callback)
        assertEquals("You ", callback.output)
        assertEquals(ChatCallback.RESULT_LENGTH, callback.result)

        // After one prompt and its reply, the session's history holds 2 entries, and "s1" is the
        // only open session until closeSession returns true.
        val session = chat.openSession("s1", null)
        assertEquals("You said: hi", session.generateWithPrompt(AlgorithmToken(), "hi", null).content)
        assertEquals(2, session.historySize)
        assertEquals(listOf("s1"), chat.sessions)
        assertTrue(chat.closeSession("s1"))
    }

    @Test
    fun visionChatReadsTheNamedImagesAndReportsAMissingOne() {
        val chat = IChat.Stub.asInterface(load("chat-vision"))
        // The message names its image by the key "0", which must match a key in the embedding
        // bundle.
        val message = LlmChatMessage.userMessage("what is this").apply { addImage("0") }
        // Six pixels at width 2 make a 2x3 image, which the reply reports as "Image 2x3".
        val images = MultiImageBundle().put("0", SingleImageBundle.from(app, png(2, 0, 0, 0, 0, 0, 0)))
        val callback = Collect()
        chat.generateIn(AlgorithmToken(), listOf(message), ChatArgsBundle().setEmbedding(images).bundle, callback)
        assertEquals("Image 2x3. You said: what is this", callback.output)

        val missing = Collect()
        val token = AlgorithmToken()
        // The same message sent with an empty bundle finds no image "0": the callback gets a
        // NoArgException and the token is marked failed.
        chat.generateIn(token, listOf(message), ChatArgsBundle().setEmbedding(MultiImageBundle()).bundle, missing)
        assertTrue(missing.error is NoArgException)
        assertTrue(token.isResultFailed)
    }

    @Test
    fun embeddingAndRerankingScoreByMeaning() {
        val embedding = IEmbedding.Stub.asInterface(load("embedding"))
        val cat = embedding.embed("the cat sat on the mat")
        assertEquals(768, cat.size)
        // The vector's Euclidean length is 1 within 1e-5, so the dot products below compare
        // direction only.
        assertEquals(1.0, sqrt(cat.sumOf { it.toDouble() * it }), 1e-5)
        val rows = embedding.embedAll(listOf("a cat sat", "stock prices fell")).matrix
        assertTrue(dot(cat, rows[0]) > dot(cat, rows[1]))
        // The row for the three-word text is expected to be [1, 3, 0]; its middle value matches
        // that text's word count.
        assertEquals(listOf(1, 3, 0), embedding.calculateTokenLengthLimit(listOf("x", "one two three")).matrix[1].toList())

        val reranking = IReranking.Stub.asInterface(load("reranking"))
        val scores = reranking.reranking("cat on a mat", listOf("stock prices", "a cat sat on the mat"), 2, 0f)
        assertTrue(scores[1] > scores[0])
        // 600 repeats of " w" make 600 words; the expected 601 is those words plus the one-word
        // query "q".
        assertEquals(listOf(0, 601, 1), reranking.calculateTokenLengthLimit("q", listOf(" w".repeat(600))).matrix[0].toList())
    }

    private fun dot(a: FloatArray, b: FloatArray) = a.indices.sumOf { (a[it] * b[it]).toDouble() }
}
