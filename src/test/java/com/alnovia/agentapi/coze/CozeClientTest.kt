/*
 * Exercises the chat client's streaming and REST calls against a local AgentServer. Streaming
 * tests go through chat(), which puts a Recorder behind the chat event listener, then block on
 * Recorder.await and inspect what reached the app side. REST tests run inside runBlocking and read
 * the code or value of each result. Some state, such as the unread count and installed agents,
 * lives in the shared server, so assertions compare against values read earlier. The last test
 * pulls the server's recorded requests to recompute the MD5 sign header and decrypt the AES device
 * info that the interceptor adds.
 */
package com.alnovia.agentapi.coze

import android.os.Build
import android.util.Base64
import com.alnovia.agent.runtime.ChatRequestInfo
import com.alnovia.agent.runtime.SessionOption
import com.alnovia.agentapi.Recorder
import com.alnovia.agentapi.common.BotCozeBean
import com.alnovia.agentapi.common.CozeChatEventListener
import com.alnovia.standin.AgentServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CozeClientTest {
    /**
     * A getter, so each use reads the singleton as it stands at that moment.
     */
    private val client get() = CozeClient.instance
    private val token = "tok"

    @Before
    fun setUp() {
        client.init(RuntimeEnvironment.getApplication())
        // This class-level flag is reset before every test so that no setting carries over between
        // tests.
        CozeClient.DEBUG_TOOL = false
    }

    /**
     * Starts the stream and returns at once; the Recorder fills in from listener callbacks, so
     * callers must await it. The listener gets the same ChatRequestInfo that is returned, so
     * fields it writes, such as conversationId, can be read afterwards, and its _id 42 comes back
     * as each reply's requestId.
     */
    private fun chat(agentId: String, query: String, path: String = Api.CHAT_PATH, tools: HashMap<String, JsonObject>? = null,
                     chatId: String? = null, conversationId: String = "", accessToken: String = token): Pair<Recorder, ChatRequestInfo> {
        val recorder = Recorder()
        val info = ChatRequestInfo(content = query, _id = 42, token = accessToken)
        val es = client.requestChatStreaming(path, mutableMapOf("id" to agentId, "query" to query, "conversationId" to conversationId),
            accessToken, tools, chatId, "tag", CozeChatEventListener(recorder, info, SessionOption(agentId, "", 2, "me", "pkg")))
        // Kept so that a test can cancel the live stream from the client side through
        // client.cancel.
        lastSource = es
        return recorder to info
    }
    private var lastSource: okhttp3.sse.EventSource? = null

    @Test
    fun chatStreamsTheAnswerDeltasAndTheFollowUp() {
        val (r, _) = chat("7", "hello agent")
        r.await()
        assertEquals(1, r.opened)
        assertTrue(r.closed)
        // The first reply is the event-3 notice for the created chat, and it carries the server's
        // chat id.
        assertEquals(3, r.replies.first().event)
        assertTrue(r.replies.first().serverId!!.startsWith("chat-"))
        // the verbose delta and the completed answer are not forwarded
        assertEquals("You said: hello agent", r.text)
        assertEquals(listOf("Tell me more about agent"), r.replies.last().suggest)
        // Every reply, notice included, carries request id 42, agent "7" and chat type "normal".
        assertTrue(r.replies.all { it.requestId == 42 && it.agentId == "7" && it.chatType == "normal" })
    }

    @Test
    fun requiresActionStopsTheTurnAndTheToolOutputsResumeIt() {
        // A "/weather" query makes the server ask for a tool call, so await returns on the action
        // callback rather than on close.
        val (r, info) = chat("7", "/weather Paris")
        r.await()
        val (action, chatId) = r.action!!
        assertFalse(r.closed)
        assertNull(r.failure)
        val call = action!!.submit_tool_outputs.tool_calls.single()!!
        assertEquals("weather", call.function.name)
        assertEquals("{\"q\":\"Paris\"}", call.function.arguments)
        // The listener wrote the server's conversation id into the request info while the stream
        // ran.
        assertTrue(info.conversationId!!.startsWith("conv-"))

        val output = JsonObject().apply { addProperty("temp", 21) }
        // The resume call posts to the submit-tool-outputs path with the tool call id mapped to
        // its output and with the chat id taken from the action.
        val (resumed, _) = chat("7", "", Api.CHAT_SUBMIT_TOOL_OUTPUTS, hashMapOf(call.id to output), chatId)
        resumed.await()
        // A resumed turn gets no onOpen call and no created notice; only deltas and the close
        // arrive.
        assertEquals(0, resumed.opened)
        assertTrue(resumed.replies.none { it.event == 3 })
        assertEquals("weather says {\"temp\":21}", resumed.text)
        assertTrue(resumed.closed)
    }

    @Test
    fun failedChatErrorEventAndErrorResponseReachOnFailure() {
        // A blank query fails with 4000, an unknown conversation with 198310, and an empty access
        // token with 198301.
        assertEquals(4000 to "query is empty", chat("7", " ").first.await().failure)
        assertEquals(198310, chat("7", "hi", conversationId = "conv-unknown").first.await().failure!!.first)
        val noToken = chat("7", "hi", accessToken = "").first.await()
        assertEquals(198301 to "access_token is empty", noToken.failure)
        // A failure ends the stream without onClosed, so a listener cannot rely on both being
        // called.
        assertFalse(noToken.closed)
    }

    @Test
    fun chatCancelEndsTheStreamAndCancelFailsIt() {
        // Forty words keep the answer streaming long enough for the cancel to land mid-answer.
        val words = (1..40).joinToString(" ") { "w$it" }
        val (r, _) = chat("8", words)
        // Waits for the created notice plus at least one delta, so the server and conversation ids
        // are known.
        r.await { r.replies.size > 1 }
        val created = r.replies.first()
        // The server-side cancel uses the ids from the created notice; the stream then closes
        // normally with a shortened answer.
        val cancelled = runBlocking { client.chatCancel(token, "8", created.conversationId!!, created.serverId!!) }
        assertEquals(200, cancelled.code)
        r.await()
        assertTrue(r.closed)
        assertTrue(r.text.length < "You said: $words".length)

        val (r2, _) = chat("8", words)
        r2.await { r2.replies.size > 1 }
        // A client-side cancel of the EventSource reaches onFailure with code 3 instead of
        // onClosed.
        client.cancel(lastSource)
        assertEquals(3, r2.await().failure!!.first)
        assertEquals(404, runBlocking { client.chatCancel(token, "8", "conv-unknown", "chat-1") }.code)
    }

    @Test
    fun chatHistoryCountsMarksReadLikesAndDeletes() = runBlocking {
        // The unread total is shared server state, so it is measured relative to its value before
        // this chat.
        val before = client.chatHistoryUnreadTotalCount(token).value!!
        val (r, _) = chat("history", "one")
        r.await()
        val chatId = r.replies.first().serverId!!
        assertEquals(before + 1, client.chatHistoryUnreadTotalCount(token).value)
        // The value is a parsed JSON number and so a Double, which is why it is compared with 1.0.
        assertEquals(1.0, client.chatHistoryReadUpdate(token, "history").value)
        assertEquals(before, client.chatHistoryUnreadTotalCount(token).value)
        assertEquals(1.0, client.chatHistoryLikeUpdate(token, chatId, "history", 1).value)
        // A like for a chat under a different agent id is rejected with 404, as is a second delete
        // of the same history.
        assertEquals(404, client.chatHistoryLikeUpdate(token, chatId, "other", 1).code)
        assertEquals(1.0, client.chatHistoryDelete(token, "history").value)
        assertEquals(404, client.chatHistoryDelete(token, "history").code)
        // An empty token fails with the same 198301 code that the streaming chat reports.
        assertEquals(198301, client.chatHistoryUnreadTotalCount("").code)
    }

    @Test
    fun installCheckRemoveDetailAndBotBinding() = runBlocking {
        // publishAgent returns the new numeric id, which is turned into a string for the install
        // calls.
        val id = client.publishAgent(token, null, "Guide", "city guide", "", "", "{}", "[]", "{}", null).value!!.id.toString()
        client.installSubmit(token, id)
        assertTrue(client.installAgentCheck(token, id).value!!.asJsonObject["installed"].asBoolean)
        val detail = client.getAgentDetail(token, id, "u1").value!!.asJsonObject
        assertEquals("Guide", detail["botName"].asString)
        assertTrue(detail["installed"].asBoolean)
        // A list that includes an unknown id still succeeds and returns 1.0.
        assertEquals(1.0, client.deleteInstallAgents(token, listOf(id, "never")).value)
        assertFalse(client.installAgentCheck(token, id).value!!.asJsonObject["installed"].asBoolean)
        assertEquals(404, client.getAgentDetail(token, "999999", "u1").code)
        // The bot detail arrives as a raw value that Gson maps onto BotCozeBean; the server names
        // the bot "bot-" plus the agent id.
        val bot = Gson().fromJson(client.getCozeBotDetail(token, id).value, BotCozeBean::class.java)
        assertEquals("bot-$id", bot.botId)
    }

    @Test
    fun builderPublishesReadsAndDeletesItsAgent() = runBlocking {
        // The overload that takes a count, here 2, returns a prompt and that many question guides.
        val content = client.autoGenerateContent(token, "Chef", 2, "cooks").value!!.description
        assertEquals("You are Chef. cooks", content.promptInfo)
        assertEquals(2, content.questionGuides.size)
        // The overload without a count returns only a description, built as name, colon and text.
        assertEquals("Chef: cooks", client.autoGenerateContent(token, "Chef", "cooks").value!!.description.description)
        assertTrue(client.autoGenerateAvatar(token, "Chef").value!!.url.endsWith("/Chef.png"))
        assertEquals(listOf("zh-CN", "en-US"), client.getVoices(token).value!!.voices.map { it.languageCode })
        // The form part must be named "file"; the returned URL ends in the uploaded file name.
        val file = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "icon.png", byteArrayOf(1, 2, 3).toRequestBody("image/png".toMediaType())).build()
        val icon = client.uploadAgentIcon(token, file).value!!
        assertTrue(icon.url.endsWith("/icon.png"))

        // The prompt and onboarding JSON strings are stored as given and come back parsed in the
        // agent detail.
        val id = client.publishAgent(token, null, "Chef", "cooks", icon.url, icon.id, "{\"prompt\":\"${content.promptInfo}\"}",
            "[]", "{\"prologue\":\"Hi\",\"suggested_questions\":[\"Soup?\"]}", null).value!!.id
        // getValue throws if the map has no "exists" key, so this also checks that the key is
        // present.
        assertTrue(client.builderAgentCheck(token, "$id").value!!.getValue("exists"))
        val detail = client.getAgentDetail(token, id).value!!.detail
        assertEquals("You are Chef. cooks", detail.promptInfo.prompt)
        assertEquals(listOf("Soup?"), detail.onboardingInfo.suggestedQuestions)
        // After the delete, the detail returns 404 and the builder check reports false.
        assertEquals(200, client.deleteAgent(token, id).code)
        assertEquals(404, client.getAgentDetail(token, id).code)
        assertFalse(client.builderAgentCheck(token, "$id").value!!.getValue("exists"))
    }

    @Test
    fun recallPrivacyClearsInstallsAndFeedbackIsReported() = runBlocking {
        client.installSubmit(token, "a9")
        // recallPrivacy takes no token, yet it clears the installs made under one.
        assertEquals(200, client.recallPrivacy().code)
        assertFalse(client.installAgentCheck(token, "a9").value!!.asJsonObject["installed"].asBoolean)
        // Each feedback returns the running count as a Double, so the next one must return exactly
        // one more.
        val count = client.feedback(hashMapOf("content" to "spam", "type" to "1")).value as Double
        assertEquals(count + 1, client.feedback(hashMapOf("content" to "rude", "type" to "2")).value)
    }

    @Test
    fun interceptorSignsAgentStoreRequestsAndLeavesFeedbackUnsigned() = runBlocking {
        // The order matters: the last three requests the server received are then the GET check,
        // the POST submit and the feedback.
        client.installAgentCheck(token, "s1")
        client.installSubmit(token, "s1")
        client.feedback(hashMapOf("content" to "x"))
        val (get, post, feedback) = server.received.takeLast(3)
        for (req in listOf(get, post)) {
            val dvInfo = req.arg("dvInfo")!!
            val pairs = listOf("traceId=${req.header("traceId")}", "timestamp=${req.header("timestamp")}", "dvInfo=$dvInfo", "uri=${req.path}")
            // The expected sign is the MD5 hex of the four key=value pairs sorted as strings
            // (dvInfo, timestamp, traceId, uri), joined by "&", with a colon and the sign key
            // appended.
            val md5 = MessageDigest.getInstance("MD5").digest((pairs.sorted().joinToString("&") + ":YOUR_SIGN_KEY").toByteArray())
            assertEquals(md5.joinToString("") { "%02x".format(it) }, req.header("sign"))
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            // copyOf(16) pads the key bytes with zeros or cuts them to 16, giving an AES-128 ECB
            // key; dvInfo is Base64 without line breaks.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("YOUR_AES_KEY".toByteArray().copyOf(16), "AES"))
            val device = Gson().fromJson(String(cipher.doFinal(Base64.decode(dvInfo, Base64.NO_WRAP))), JsonObject::class.java)
            assertEquals(Build.MODEL, device["deviceModel"].asString)
        }
        // On a POST the interceptor puts dvInfo first in the form body and keeps the original "id"
        // field.
        assertTrue(post.body.startsWith("dvInfo="))
        assertEquals("s1", post.form["id"])
        // Feedback requests go out with neither a sign header nor a dvInfo field.
        assertNull(feedback.header("sign"))
        assertNull(feedback.form["dvInfo"])
    }

    companion object {
        lateinit var server: AgentServer

        @BeforeClass @JvmStatic
        fun startServer() { server = AgentServer().start() }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
