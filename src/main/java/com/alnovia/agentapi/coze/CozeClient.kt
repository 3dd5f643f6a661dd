/*
 * Wraps a set of suspend REST calls and one streaming chat call for an agent service, all sharing
 * one network layer that `init` must set up first. The plain calls forward their arguments to the
 * lazily built `Api` proxy. `requestChatStreaming` posts a form body and opens a server-sent-event
 * stream. An anonymous listener parses each event, filters or reshapes it, and forwards the result
 * to the caller's `EventListener`. The listener keeps per-stream state (a pending tool action, the
 * last error, a once-only debug flag) that decides which terminal callback the caller gets when
 * the stream ends.
 */
package com.alnovia.agentapi.coze

import android.content.Context
import android.util.Patterns

import com.alnovia.agent.runtime.AgentLogger
import com.alnovia.agent.runtime.ErrorResult
import com.alnovia.agent.runtime.RequiredAction
import com.alnovia.agentapi.coze.bean.ChatEventData
import com.alnovia.agentapi.coze.bean.ChatFailed
import com.alnovia.agentapi.coze.bean.ContentType
import com.alnovia.agentapi.coze.bean.Event
import com.alnovia.agentapi.coze.bean.MessageType
import com.alnovia.agentapi.coze.callback.EventListener
import com.alnovia.agentapi.coze.log.Logger
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import java.util.UUID

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.sse.RealEventSource
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener

/**
 * Callers normally reach the shared object through `instance`, but the constructor is public, so
 * separate clients with their own network settings can also exist.
 */
class CozeClient {

    /**
     * Set only by `init`; touching `api` or starting a stream before `init` throws the lateinit
     * access exception.
     */
    lateinit var netImpl: NetImpl
    /**
     * Built from `netImpl` on first access and then cached, so calling `init` again later gives a
     * new `netImpl` but leaves `api` bound to the first one.
     */
    val api: Api by lazy {
        netImpl.create(Api::class.java)
    }
    val gson by lazy {
        GsonBuilder()
            .disableHtmlEscaping()
            .create()
    }
    /**
     * Holds the application context, never an activity, so keeping it in a long-lived singleton
     * does not pin a screen in memory.
     */
    lateinit var context: Context

    /**
     * `timeOut` defaults to 30 and `url` to the companion's base address; both go straight into
     * the new `NetImpl`.
     */
    fun init(context: Context, timeOut: Long = 30, url: String = URL) {
        netImpl = NetImpl(url, timeOut)
        this.context = context.applicationContext
    }

    /**
     * Each suspend function from here down forwards its arguments to one `Api` method and returns
     * that call's result unchanged, so errors and threading follow the `Api` implementation.
     */
    suspend fun builderAgentCheck(access_token: String, agentId: String) = api.builderAgentCheck(access_token, agentId)

    suspend fun publishAgent(
        access_token: String,
        agentId: Long?,
        botName: String,
        description: String,
        botIconUrl: String,
        botIconId: String,
        promptInfo: String,
        pluginInfo: String,
        onboardingInfo: String,
        voiceData: String?
    ) = api.publishAgent(
        access_token,
        agentId,
        botName,
        description,
        botIconUrl,
        botIconId,
        promptInfo,
        pluginInfo,
        onboardingInfo,
        voiceData
    )

    /**
     * Unlike the String-id calls nearby, this takes the agent id as a `Long`.
     */
    suspend fun deleteAgent(access_token: String, agentId: Long) = api.deleteAgent(access_token, agentId)
    suspend fun autoGenerateContent(access_token: String, name: String, type: Int, description: String) =
        api.autoGenerateContent(access_token, name, type, description)

    /**
     * This overload has the same name as the one above but calls a different endpoint,
     * `getIntroduction`, and takes no `type`.
     */
    suspend fun autoGenerateContent(access_token: String, name: String, description: String) =
        api.getIntroduction(access_token, name, description)

    /**
     * Maps to `getPortrait`, not to an endpoint named like this function.
     */
    suspend fun autoGenerateAvatar(access_token: String, name: String) =
        api.getPortrait(access_token, name)


    suspend fun getAgentDetail(access_token: String, agentId: Long) =
        api.getAgentDetail(access_token, agentId)

    suspend fun getCozeBotDetail(access_token: String, agentId: String) =
        api.getCozeBotDetail(access_token, agentId)

    suspend fun installSubmit(access_token: String, agentId: String) =
        api.installSubmit(access_token, agentId)

    suspend fun installAgentCheck(access_token: String, agentId: String) =
        api.installAgentCheck(access_token, agentId)

    suspend fun getVoices(access_token: String) = api.getVoices(access_token)

    /**
     * A String-id overload that also sends `userId`; the `Long` overload above takes only the
     * agent id.
     */
    suspend fun getAgentDetail(access_token: String, agentId: String, userId: String) =
        api.getAgentDetail(access_token, agentId, userId)

    /**
     * The id list is turned into one JSON array string before sending, for example `["a","b"]`
     * becomes the text `["a","b"]` in a single parameter.
     */
    suspend fun deleteInstallAgents(access_token: String, ids: List<String>) =
        api.deleteInstallAgents(access_token, gson.toJson(ids))


    suspend fun uploadAgentIcon(access_token: String, requestBody: RequestBody) =
        api.uploadAgentIcon(access_token, requestBody)

    suspend fun chatHistoryUnreadTotalCount(access_token: String) = api.chatHistoryUnreadTotalCount(access_token)

    suspend fun chatHistoryLikeUpdate(access_token: String, id: String, agentId: String, likeState: Int) = api.chatHistoryLikeUpdate(
        access_token,
        id,
        agentId,
        likeState
    )

    suspend fun chatHistoryDelete(access_token: String, agentId: String) = api.chatHistoryDelete(access_token, agentId)

    suspend fun chatHistoryReadUpdate(access_token: String, agentId: String) = api.chatHistoryReadUpdate(access_token, agentId)

    suspend fun chatCancel(access_token: String, agentId: String, conversationId: String, chatId: String) = api.chatCancel(
        access_token,
        agentId,
        conversationId,
        chatId
    )

    suspend fun recallPrivacy() = api.recallPrivacy()


    /**
     * Throws if base URL plus `path` is not a web URL. Otherwise it connects at once and returns
     * the live source, which the caller passes to `cancel` to stop it. `tag` is handed back
     * unchanged in every callback so callers can tell concurrent streams apart.
     */
    fun requestChatStreaming(
        path: String,
        map: MutableMap<String, String>,
        access_token: String,
        toolOutputs: HashMap<String, JsonObject>?,
        chatId: String?,
        tag: Any? = "",
        callback: EventListener?
    ): RealEventSource {

        val chatOkHttpClient = netImpl.getChatOkHttpClient()
        // Despite its name this is a URL-encoded form, not a multipart body; every entry of `map`
        // becomes one form field.
        val multipartBuilder = FormBody.Builder()
        map.forEach {
            multipartBuilder.add(it.key, it.value)
        }

        // Kept outside the `let` block so the debug echo in the in-progress branch can show the
        // same JSON that was submitted.
        var gsonStr = ""
        toolOutputs?.let {
            // Tool outputs are sent only when the map has entries; an empty map is treated like
            // null, and no `toolOutputs` or `chatId` field is added.
            if (it.isNullOrEmpty().not()) {
                val dataList = ArrayList<HashMap<String, Any>>()
                it.forEach {
                    // Each entry becomes one object, so `{"c1": {"x":1}}` is sent as
                    // `[{"tool_call_id":"c1","output":{"x":1}}]`.
                    val debugTool = HashMap<String, Any>().apply {
                        put("tool_call_id", it.key)
                        put("output", it.value)
                    }
                    AgentLogger.logd("output: ${it.value}")

                    dataList.add(debugTool)
                }

                gsonStr = gson.toJson(dataList)
                AgentLogger.logd("toolOutputs: $gsonStr")
                multipartBuilder.add("toolOutputs", "$gsonStr")
                // A null `chatId` is sent as an empty field rather than left out.
                multipartBuilder.add("chatId", chatId ?: "")
            }
        }

        val body = multipartBuilder.build()
        val url = netImpl.getBaseUrl() + path
        Logger.i("requestChatStreaming  $url  ${body.toString()}")
        // This check runs before any network work; a malformed base or path reaches the throw at
        // the end instead of an OkHttp error.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            // A random UUID tag is attached so every log line from this request's listener carries
            // the same suffix, letting interleaved streams be told apart in logs.
            val request =
                Request.Builder().url(url).post(body)
                    .addHeader("Content-Type", body.contentType().toString())
                    .addHeader("access_token", access_token)
                    .tag(UUID::class.java, UUID.randomUUID())
                    .build()

            val realEventSource =
                RealEventSource(
                    request,
                    object : EventSourceListener() {
                        // Makes the debug echo of submitted tool outputs appear at most once per
                        // stream, even though in-progress events can repeat.
                        var debugToolOutputs = false
                        // The most recent failure seen in the stream; `onClosed` reports it
                        // through `onFailure` instead of a normal close.
                        var error: ErrorResult<*>? = null
                        // Once set to a parsed action, both `onClosed` and `onFailure` return
                        // silently, so the `requiresAction` callback is the only terminal signal
                        // the caller gets for that stream.
                        var requiredAction: RequiredAction? = null
                        override fun onEvent(
                            eventSource: EventSource,
                            eventId: String?,
                            type: String?,
                            data: String,
                        ) {
                            Logger.d(
                                "onEvent eventId: $eventId type: $type  data:$data",
                                Logger.TAG + "_" + request.tag(UUID::class.java)
                            )
                            // The done event is dropped before parsing, so its payload never
                            // reaches the JSON parser.
                            if (type == Event.DONE) return
                            // A payload that fails to parse leaves `chatData` null; the branches
                            // below either forward that null or use `!!` only inside a try.
                            val chatData =
                                try {
                                    gson.fromJson(
                                        data,
                                        ChatEventData::class.java
                                    )
                                } catch (e: Exception) {
                                    Logger.e("dataBean error : $e")
                                    null
                                }
                            when (type) {
                                Event.CONVERSATION_CHAT_CREATED -> {
                                    // When this stream carries tool outputs, chat-created is not
                                    // forwarded, matching `onOpen`, which is also silent for such
                                    // streams.
                                    if (toolOutputs.isNullOrEmpty().not()) {
                                        return
                                    }
                                    callback?.onEvent(
                                        eventSource,
                                        chatData,
                                        eventId,
                                        type,
                                        data,
                                        tag,
                                        chatData?.conversationId
                                    )
                                }
                                Event.CONVERSATION_CHAT_INPROGRESS -> {
                                    if (DEBUG_TOOL.not()) return
                                    try {
                                        // Fires only for tool-output streams with a parsed event,
                                        // and only the first time. It sends the caller a synthetic
                                        // answer-text delta that shows the submitted JSON, with
                                        // `chatId` taken from the event's `id`.
                                        if (toolOutputs.isNullOrEmpty().not() && debugToolOutputs.not() && chatData != null) {
                                            val requestData = chatData.copy(
                                                contentType = ContentType.TEXT,
                                                content = deBugAlert + "(提交插件结果数据)\n" + gsonStr + "\n\n",
                                                chatId = chatData.id,
                                                type = MessageType.ANSWER
                                            )
                                            Logger.i("debugTool: $requestData")
                                            debugToolOutputs = true
                                            callback?.onEvent(
                                                eventSource,
                                                requestData,
                                                eventId,
                                                Event.CONVERSATION_MESSAGE_DELTA,
                                                data,
                                                tag,
                                                requestData.conversationId
                                            )
                                        }
                                    } catch (e: Exception) {
                                        AgentLogger.loge("submit toolcall  error : $e")
                                    }
                                }
                                Event.CONVERSATION_MESSAGE_DELTA -> {
                                    // Only answer messages with text content are passed on; deltas
                                    // of other types or content kinds are dropped here.
                                    if (chatData?.type != MessageType.ANSWER ||
                                        chatData?.contentType != ContentType.TEXT
                                    ) return

                                    callback?.onEvent(
                                        eventSource,
                                        chatData,
                                        eventId,
                                        type,
                                        data,
                                        tag,
                                        chatData?.conversationId
                                    )
                                }
                                Event.CONVERSATION_CHAT_REQUIRESACTION -> {
                                    val toolData = try {
                                        // `requiredAction` is turned into a string and parsed
                                        // again as `RequiredAction`; on failure `toolData` is
                                        // null, which leaves the stream's normal close and failure
                                        // reporting on.
                                        gson.fromJson(
                                            "${chatData?.requiredAction}",
                                            RequiredAction::class.java
                                        )
                                    } catch (e: Exception) {
                                        Logger.e("requiredAction error : $e")
                                        null
                                    }

                                    requiredAction = toolData
                                    // The caller gets the chat id as `chatData.id`, or an empty
                                    // string when the event did not parse.
                                    callback?.requiresAction(
                                        eventSource,
                                        chatData,
                                        toolData,
                                        chatData?.id ?: "",
                                        eventId,
                                        type,
                                        data,
                                        tag = tag,
                                        conversationId = chatData?.conversationId
                                    )
                                    if (DEBUG_TOOL) {
                                        try {
                                            // The debug copy clears `requiredAction` so the
                                            // synthetic delta carries only text; a null `chatData`
                                            // throws here and is caught below.
                                            val requestData = chatData!!.copy(
                                                contentType = ContentType.TEXT,
                                                content = deBugAlert + "(请求端侧插件参数)\n" + chatData.requiredAction + "\n\n",
                                                requiredAction = null,
                                                type = MessageType.ANSWER
                                            )
                                            callback?.onEvent(
                                                eventSource,
                                                requestData,
                                                eventId,
                                                Event.CONVERSATION_MESSAGE_DELTA,
                                                data,
                                                tag = tag,
                                                conversationId = requestData.conversationId
                                            )
                                        } catch (e: Exception) {
                                            Logger.e("requiredAction error 111: $e")
                                        }
                                    }
                                }
                                // Of the completed-message types, only follow-up suggestions reach
                                // the caller, plus function calls as a debug-only echo.
                                Event.CONVERSATION_MESSAGE_COMPLETED -> {
                                    when (chatData?.type) {
                                        MessageType.ANSWER -> {
                                            //普通消息（即最终返回的文本）
                                        }
                                        MessageType.FOLLOW_UP -> {
                                            //返回可能的问题
                                            callback?.onEvent(
                                                eventSource,
                                                chatData,
                                                eventId,
                                                type,
                                                data,
                                                tag = tag,
                                                conversationId = chatData.conversationId
                                            )
                                        }

                                        MessageType.FUNCTION_CALL -> {
                                            // This `return` leaves the whole `onEvent`, which is
                                            // harmless here because nothing runs after the `when`.
                                            if (DEBUG_TOOL.not()) return
                                            try {
                                                val functionCallParams = chatData!!.content

                                                AgentLogger.logd("function_call :  $functionCallParams")
                                                val requestData = chatData.copy(
                                                    contentType = ContentType.TEXT,
                                                    content = deBugAlert + "(需要调用的插件信息)\n" + functionCallParams + "\n\n",
                                                    type = MessageType.ANSWER
                                                )
                                                callback?.onEvent(
                                                    eventSource,
                                                    requestData,
                                                    eventId,
                                                    Event.CONVERSATION_MESSAGE_DELTA,
                                                    data,
                                                    tag = tag,
                                                    conversationId = requestData.conversationId
                                                )
                                            } catch (e: Exception) {
                                                Logger.e("functioncall  error 111: $e")
                                            }
                                        }

                                        MessageType.VERBOSE -> {
                                            //进行中描述信息
                                        }
                                        else -> {}
                                    }
                                }

                                Event.CONVERSATION_CHAT_FAILED -> {
                                    // Failure details come from `lastError`; missing fields fall
                                    // back one by one, so a `lastError` with a message but no code
                                    // gives code 3 with that message.
                                    error = try {
                                        val chatFailed = gson.fromJson(data, ChatFailed::class.java)
                                        if (chatFailed?.lastError != null) {
                                            ErrorResult<Any>().apply {
                                                code = chatFailed?.lastError?.code ?: 3
                                                msg = chatFailed?.lastError?.msg ?: "unknow"
                                            }
                                        } else {
                                            ErrorResult<Any>().apply {
                                                code = 3
                                                msg = "unknow"
                                            }
                                        }
                                    } catch (e: Exception) {
                                        Logger.e("Event error : $e")
                                        ErrorResult<Any>().apply {
                                            code = 3
                                            msg = "unknow"
                                        }
                                    }
                                }
                                Event.ERROR -> {
                                    // Each error event replaces `error`, and a payload that fails
                                    // to parse sets it back to null, so the last error event
                                    // decides what `onClosed` reports.
                                    error = try {
                                        gson.fromJson(data, ErrorResult::class.java)
                                    } catch (e: Exception) {
                                        Logger.e("Event error : $e")
                                        null
                                    }
                                }
                                else -> {
                                    // nothing to do
                                }
                            }
                        }

                        override fun onClosed(eventSource: EventSource) {
                            Logger.d("onClosed", Logger.TAG + "_" + request.tag(UUID::class.java))
                            if (requiredAction != null) {
                                return
                            }
                            // With no pending action, the stream ends either as a normal close or
                            // as a failure carrying the stored error, and the response is passed
                            // as null.
                            if (error == null) {
                                callback?.onClosed(eventSource, tag = tag)
                            } else {
                                callback?.onFailure(eventSource, error!!, null, tag)
                            }
                        }

                        override fun onOpen(eventSource: EventSource, response: Response) {
                            Logger.d("onOpen", Logger.TAG + "_" + request.tag(UUID::class.java))
                            // Tool-output streams skip the caller's `onOpen`, so for them the
                            // first callback is a forwarded event or a terminal one.
                            if (toolOutputs.isNullOrEmpty().not()) {
                                return
                            }
                            callback?.onOpen(eventSource, response, tag)
                        }

                        override fun onFailure(
                            eventSource: EventSource,
                            t: Throwable?,
                            response: Response?,

                        ) {
                            // A failure after a pending tool action is swallowed, so the caller
                            // does not get both `requiresAction` and `onFailure`.
                            if (requiredAction != null) {
                                return
                            }
                            // Reading the body consumes it, so the `response` later passed to the
                            // caller has a body that can no longer be read again.
                            val responseString =
                                response?.body?.string()
                            Logger.d(
                                "onFailure:   $t   responseString: $responseString",
                                Logger.TAG + "_" + request.tag(UUID::class.java)
                            )
                            var errorResult =
                                try {
                                    // A null body string or non-JSON text yields null here rather
                                    // than stopping the failure path.
                                    gson.fromJson(responseString, ErrorResult::class.java)
                                } catch (e: Exception) {
                                    null
                                }
                            Logger.i("errorResult  $errorResult")
                            // Without a parsable body the caller gets code 3 and the throwable's
                            // text, for example a timeout exception's message, or `unknow` when
                            // there is no throwable.
                            errorResult =
                                errorResult ?: ErrorResult<Any>().apply {
                                    code = 3
                                    msg = t?.toString() ?: "unknow"
                                }
                            callback?.onFailure(eventSource, errorResult, response, tag)
                        }
                    })
            // Connecting before returning means events may start arriving on OkHttp threads before
            // the caller stores the returned source.
            realEventSource.connect(chatOkHttpClient)
            return realEventSource
        }
        throw Exception("url exception:  $url")
    }

    /**
     * A null source is ignored, so this can be called when no stream was ever started.
     */
    fun cancel(eventSource: EventSource?) {
        eventSource?.cancel()
    }

    suspend fun feedback(map: HashMap<String, String>) = api.feedback(map)

    companion object {

        // The singleton is created on first use under a lock; it still needs `init` before any
        // network call.
        @JvmStatic
        val instance: CozeClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CozeClient() }
        // Default base address that `init` uses when no `url` is given.
        @JvmStatic
        val URL = "https://agent-store.vendor.example/"
        @JvmStatic
        val FEEDBACK_URL = "https://feedback.vendor.example/"

        // When true, tool-call details are echoed into the chat stream
        var DEBUG_TOOL = BuildConfig.DEBUG

        // Put in front of every debug echo so that synthetic text is marked apart from the model's
        // own answer in the chat view.
        val deBugAlert = "\n**以下内容仅debug模式会展示**"
    }
}
