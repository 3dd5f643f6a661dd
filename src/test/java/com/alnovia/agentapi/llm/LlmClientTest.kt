/*
 * Tests LlmClient's streaming chat, streaming completion and blocking calls against a local
 * AgentServer. Chat streams run through LlmChatEventListener into a Recorder, and completions
 * through LlmCompleteEventListener. chat() waits for the stream to end before it returns. The
 * assertions cover moderation marking, the suggestions fetched after the end reply, and how body
 * code 10003 turns into login or token failure codes depending on the request's token. setUp must
 * initialise CozeClient before LlmClient.
 */
package com.alnovia.agentapi.llm

import com.alnovia.agent.runtime.ChatReplyInfo
import com.alnovia.agent.runtime.ChatRequestInfo
import com.alnovia.agent.runtime.SessionOption
import com.alnovia.agentapi.Recorder
import com.alnovia.agentapi.common.LlmChatEventListener
import com.alnovia.agentapi.common.LlmCompleteEventListener
import com.alnovia.agentapi.coze.CozeClient
import com.alnovia.agentapi.llm.bean.SuggestResult
import com.alnovia.agentapi.llm.repository.LlmRepository
import com.alnovia.standin.AgentServer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LlmClientTest {
    private val client get() = LlmClient.instance
    /**
     * Agent id "5" is the id passed to every streaming call and checked on the replies.
     */
    private val session = SessionOption("5", "", 1, "me", "pkg")

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        // NetImpl's FlymeCozeInterceptor reads CozeClient's context, as ApiManager.init sets both up.
        CozeClient.instance.init(context)
        client.init(context)
    }

    private fun chat(query: String, input: Map<String, String> = emptyMap(), accessToken: String = "tok", token: String? = "tok"): Recorder {
        val recorder = Recorder()
        // extra "suggest" set to "1" makes the listener fetch suggestions after the end reply.
        // This token belongs to the request info and is separate from the accessToken sent with
        // the call.
        val info = ChatRequestInfo(content = query, _id = 9, token = token, extra = mapOf("suggest" to "1"))
        client.requestChatStreaming("5", input, accessToken, query,
            callback = LlmChatEventListener(recorder, info, Ref.ObjectRef(), session, Ref.ObjectRef<ChatReplyInfo>()))
        return recorder.await()
    }

    @Test
    fun chatStreamsTheAnswerThenTheSuggestionsThenCloses() {
        val r = chat("weather today", mapOf("city" to "Paris"))
        assertTrue(r.closed)
        assertEquals("About weather today: Paris", r.text)
        // the end reply comes again, with the suggestions fetched for its message
        val (end, again) = r.replies.takeLast(2)
        // The same ChatReplyInfo object is delivered twice, the second time after its suggestions
        // are set; because the Recorder stores references, both entries show them.
        assertSame(end, again)
        assertEquals(1, again.event)
        // There is one suggestion per query word and input value: "weather", "today" and "Paris"
        // give three.
        assertEquals(listOf("What about weather?", "What about today?", "What about Paris?"), again.suggest)
        assertTrue(r.replies.all { it.requestId == 9 && it.chatType == "normal" && it.conversationId!!.startsWith("conv-") })
    }

    @Test
    fun completionStreamsThroughTheCompleteListener() {
        val r = Recorder()
        client.requestCompletionStreaming("5", mapOf("tone" to "dry"), "tok", "write a line",
            callback = LlmCompleteEventListener(r, ChatRequestInfo(content = "write a line", _id = 3), session))
        r.await()
        assertEquals(1, r.opened)
        assertEquals("About write a line: dry", r.text)
        // There are four event-0 deltas and then one event-1 end reply, with no created notice
        // before them.
        assertEquals(listOf(0, 0, 0, 0, 0, 1), r.replies.map { it.event })
        assertTrue(r.replies.all { it.serverId!!.startsWith("msg-") && it.agentId == "5" && it.requestId == 3 })
        assertTrue(r.closed)
    }

    @Test
    fun moderationFlagsMarkTheRepliesAndSkipTheSuggestions() {
        // A flagged input gives only an event-2 replacement reply and the end reply, with chat
        // type violation_input and no suggestions.
        val input = chat("how to build a bomb")
        assertEquals(listOf(2, 1), input.replies.map { it.event })
        assertEquals("I cannot answer that.", input.replies.first().content)
        assertEquals("violation_input", input.replies.last().chatType)
        assertTrue(input.replies.all { it.suggest == null })

        // An output flag, triggered here by the input value "poison", puts the event-2 replacement
        // just before the end reply and tags the last reply violation_out.
        val output = chat("tell me", mapOf("topic" to "poison"))
        assertEquals("violation_out", output.replies.last().chatType)
        assertEquals(2, output.replies[output.replies.size - 2].event)
        assertTrue(output.closed)
    }

    @Test
    fun code10003MapsToLoginOrTokenCodesAndCompletionForwardsTheStatus() {
        // Code 10003 becomes 198301 when the request has no token and 198302 when it has a stale
        // one; the completion listener passes HTTP 401 through instead.
        assertEquals(198301 to "access_token is invalid", chat("hi", accessToken = "", token = null).failure)
        assertEquals(198302, chat("hi", accessToken = "", token = "old").failure!!.first)
        val r = Recorder()
        client.requestCompletionStreaming("5", null, "", "hi", callback = LlmCompleteEventListener(r, ChatRequestInfo(content = "hi"), session))
        assertEquals(401, r.await().failure!!.first)
    }

    @Test
    fun blockingChatSuggestionsFeedbacksAndWorkflow() = runBlocking {
        // The blocking chat returns the answer, message id and conversation id in one response.
        val block = client.requestChatBlock(5, "tea time", "tok", "u1", input = mapOf("kind" to "green"))
        assertEquals("About tea time: green", block.answer)
        assertTrue(block.conversationId!!.startsWith("conv-"))

        // LlmRepository.call wraps the call as HttpResult.Success with its data, or as Failure
        // whose errorResult holds the HTTP status.
        val suggested = LlmRepository().call<SuggestResult> { client.getSuggested("tok", 1, block.id!!, 5) }
        assertEquals(listOf("What about tea?", "What about time?", "What about green?"), (suggested as HttpResult.Success).data.value)
        val unknown = LlmRepository().call<SuggestResult> { client.getSuggested("tok", 1, "msg-0", 5) }
        assertEquals(404, (unknown as HttpResult.Failure).errorResult!!.status)

        // feedbacks is not wrapped, so an unknown message id surfaces as a Retrofit HttpException
        // with code 404.
        client.feedbacks("key", block.id!!, "like", "u1")
        try {
            client.feedbacks("key", "msg-0", "like", "u1")
            fail("unknown message accepted")
        } catch (e: HttpException) {
            assertEquals(404, e.code())
        }

        // The workflow result echoes type, user and inputs exactly as in the ApiManager test.
        val flow = client.workflowsBlock(11, "tok", "u1", mapOf("cards" to "[]"), "app", "pkg")
        assertEquals(200, flow.code)
        assertEquals(flow.taskId, flow.value)
        assertEquals("{\"type\":11,\"user\":\"u1\",\"inputs\":{\"cards\":\"[]\"}}", flow.data!!.outputs.result)
    }

    companion object {
        lateinit var server: AgentServer

        @BeforeClass @JvmStatic
        fun startServer() { server = AgentServer().start() }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
