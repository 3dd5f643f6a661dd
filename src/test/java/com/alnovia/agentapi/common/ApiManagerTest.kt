/*
 * Checks ApiManager against a local AgentServer that is started once for the whole class. A
 * workflow call returns the server's echo of the request, and a non-success body code is passed
 * back as it is. An HTTP error or an unreachable server gives null instead of an exception. Each
 * test calls ApiManager.init first. The failure test points NetImpl at a closed port through a
 * system property and puts the server URL back in a finally block.
 */
package com.alnovia.agentapi.common

import com.alnovia.agent.runtime.ChatRequestInfo
import com.alnovia.agent.runtime.SessionOption
import com.alnovia.agentapi.coze.NetImpl
import com.alnovia.standin.AgentServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiManagerTest {
    /**
     * Its first value, "11", matches the type 11 in the workflow result asserted below.
     */
    private val session = SessionOption("11", "", 1, "aicy", "com.alnovia.aicymanager", 0)

    /**
     * The customVariables come back as the workflow's "inputs" and the uid as its "user"; a null
     * token makes the server answer with body code 10003.
     */
    private fun request(token: String?) =
        ChatRequestInfo(content = "", customVariables = hashMapOf("cards" to "[1,2]"), token = token, uid = "u7")

    @Test
    fun workflowResultIsReadAsTheAppReadsIt() = runBlocking {
        ApiManager.init(RuntimeEnvironment.getApplication(), 360)
        val result = ApiManager.workflowsBlock(request("tok"), session, "key")!!
        assertEquals(200, result.code)
        assertEquals(result.taskId, result.value)
        // outputs.result is the exact JSON string the server built, so key order and escaping must
        // match character for character.
        assertEquals("{\"type\":11,\"user\":\"u7\",\"inputs\":{\"cards\":\"[1,2]\"}}", result.data!!.outputs.result)
        assertEquals(200, ApiManager.recallPrivacy()!!.code)
    }

    @Test
    fun nonSuccessCodesComeBackAndFailedCallsGiveNull() = runBlocking {
        ApiManager.init(RuntimeEnvironment.getApplication(), 360)
        assertEquals(10003, ApiManager.workflowsBlock(request(null), session, "key")!!.code)
        // HTTP 400
        assertNull(ApiManager.workflowsBlock(request("tok"), session, ""))
        // no server listening
        System.setProperty(NetImpl.SERVER_URL_PROPERTY, "http://127.0.0.1:1/")
        // Nothing listens on port 1 of the loopback address, so both calls fail to connect and
        // must return null rather than throw.
        try {
            assertNull(ApiManager.workflowsBlock(request("tok"), session, "key"))
            assertNull(ApiManager.recallPrivacy())
        } finally {
            // Runs even if an assertion fails, so later tests in the class still reach the shared
            // server.
            System.setProperty(NetImpl.SERVER_URL_PROPERTY, server.url)
        }
    }

    companion object {
        /**
         * Shared by every test in the class; it is started before the first test and stopped after
         * the last.
         */
        lateinit var server: AgentServer

        @BeforeClass @JvmStatic
        fun startServer() { server = AgentServer().start() }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
