/*
 * Tests the algorithm pool that connect() hands out, first its query and settings methods and then
 * loading and calling algorithms. "embedding" serves as an algorithm the pool has, and
 * "text2speech" as one it lacks. Properties are read and written as strings, both globally and per
 * algorithm name. Each callAlgorithm is expected to report its outcome three ways that agree: the
 * returned code, the passed token and the token held by the callback.
 */
package com.meizu.aiservice.api

import android.os.Bundle
import com.meizu.aiservice.PoolTestBase
import com.meizu.aiservice.algorithm.embedding.IEmbedding
import com.meizu.aiservice.api.ability.QueryAlgorithmBundle
import com.meizu.aiservice.api.callback.IBoolCallback
import com.meizu.aiservice.api.task.AlgorithmToken
import com.meizu.aiservice.api.task.AlgorithmTokenCallback
import com.meizu.aiservice.args.LoadParamBundle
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
class AlgorithmPoolTest : PoolTestBase() {

    @Test
    fun poolAnswersQueriesAndKeepsSettings() {
        val pool = connect()
        // The same unknown name is used again below to check the failure side of
        // isDeviceSupported, loadAlgorithm and callAlgorithm.
        assertEquals(IAlgorithmState.CHECK_RESOURCES_OK, pool.checkResources("embedding"))
        assertEquals(IAlgorithmState.CHECK_RESOURCES_NO_ALGORITHM, pool.checkResources("text2speech"))
        assertTrue(pool.isDeviceSupported("reranking"))
        assertFalse(pool.isDeviceSupported("text2speech"))

        // CTA: not yet allowed; the dialog's answer is reported and kept.
        assertEquals("false", pool.getProperties(IAlgorithmProperties.IS_CTA_ALLOWED))
        var answer: Boolean? = null
        // answer is asserted right after showCTADialog returns, with no idle, so the callback must
        // have run by then. The allowed flag then reads back as "true".
        pool.showCTADialog(object : IBoolCallback.Stub() {
            override fun onCall(value: Boolean) { answer = value }
        })
        assertEquals(true, answer)
        assertEquals("true", pool.getProperties(IAlgorithmProperties.IS_CTA_ALLOWED))
        assertTrue(pool.setProperties(IAlgorithmProperties.ALLOW_WLAN_AUTO_UPGRADE, "false"))
        assertEquals("false", pool.getProperties(IAlgorithmProperties.ALLOW_WLAN_AUTO_UPGRADE))
        assertEquals("512", pool.getAlgorithmProperties("embedding", IAlgorithmProperties.MAX_TOKEN_LIMIT))
        assertTrue(pool.setAlgorithmProperties("embedding", IAlgorithmProperties.MAX_TOKEN_LIMIT, "256"))
        assertEquals("256", pool.getAlgorithmProperties("embedding", IAlgorithmProperties.MAX_TOKEN_LIMIT))

        // With SORT_BY_NAME the order is plain string order: "chat" comes first because it is a
        // prefix of the others, and "chat-smsparse" comes before "chat-vision" because 's' < 'v'.
        val chats = pool.queryAlgorithm(QueryAlgorithmBundle().setCategory(IAlgorithmCategory.CATEGORY_CHAT)
            .setSortBy(QueryAlgorithmBundle.SORT_BY_NAME).bundle)
        assertEquals(listOf("chat", "chat-smsparse", "chat-vision"), chats.map { it.algorithm })
        assertEquals(listOf("chat-vision"), pool.queryAlgorithm(QueryAlgorithmBundle()
            .setAbilities(arrayOf("view")).bundle).map { it.algorithm })
    }

    @Test
    fun poolLoadsCallsAndReleasesAlgorithms() {
        val pool = connect()
        val embedding = IEmbedding.Stub.asInterface(pool.loadAlgorithmWith("embedding", LoadParamBundle().setInitStrategy(0).bundle))
        assertEquals(512, embedding.maxTokenLimit)
        assertEquals(3, IEmbedding.Stub.asInterface(pool.loadAlgorithm("embedding")).calculateTokenLength("one two three"))
        assertNull(pool.loadAlgorithm("text2speech"))
        pool.releaseAlgorithm("embedding", null)

        val done = object : AlgorithmTokenCallback() {}
        val token = AlgorithmToken()
        // Success is expected as 0, and the failing call below as -1. In both cases the token
        // passed in and done.algorithmToken must agree.
        assertEquals(0, pool.callAlgorithm(token, "chat", Bundle(), done))
        assertTrue(token.isResultSuccess)
        assertTrue(done.algorithmToken.isResultSuccess)
        assertEquals(token.identity, done.algorithmToken.identity)

        val failed = AlgorithmToken()
        // done is reused here. After this call its token must show the new failure, so the
        // callback's token is expected to follow the latest call.
        assertEquals(-1, pool.callAlgorithm(failed, "text2speech", Bundle(), done))
        assertEquals(AlgorithmToken.REASON_CODE_LOAD_ALGORITHM_FAIL, failed.reasonCode)
        assertTrue(done.algorithmToken.isResultFailed)
    }
}
