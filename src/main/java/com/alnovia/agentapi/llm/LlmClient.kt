/*
 * Wraps a remote chat service for Android as a lazily built singleton. init creates the NetImpl
 * and keeps the application context, and it must run first. Blocking calls (chat, suggestions,
 * feedback, workflows) go through the Api interface that netImpl.create builds. The two streaming
 * methods serialize a ChatRequestBody and post it to a server-sent-event endpoint with OkHttp.
 * They then adapt OkHttp's EventSourceListener callbacks to the caller's EventListener, handing
 * back the caller's tag on each one. The returned event source is what cancel later stops.
 */
package com.alnovia.agentapi.llm

import com.alnovia.agentapi.coze.NetImpl
import com.alnovia.agentapi.llm.bean.BlockingResult
import com.alnovia.agentapi.llm.bean.ChatEventData
import com.alnovia.agentapi.llm.bean.ChatRequestBody
import com.alnovia.agentapi.llm.bean.ErrorResult
import com.alnovia.agentapi.llm.bean.Event
import com.alnovia.agentapi.llm.bean.LikeBody
import com.alnovia.agentapi.llm.bean.SuggestRequestBody
import com.alnovia.agentapi.llm.bean.SuggestResult
import com.alnovia.agentapi.llm.bean.WorkFlowRequestBody
import com.alnovia.agentapi.llm.bean.WorkFlowResult
import com.alnovia.agentapi.llm.callback.EventListener
import com.alnovia.agentapi.llm.gson.GsonLongAdapter
import com.alnovia.agentapi.llm.log.Logger
import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.security.MessageDigest
import java.util.HashMap
import java.util.UUID
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.sse.RealEventSource
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener

/**
 * Use it through instance, and call init before anything else, because reading the lateinit
 * netImpl or context earlier throws UninitializedPropertyAccessException.
 */
class LlmClient {

    companion object {

        /**
         * feedbacks joins this prefix, a space and the secret key to build its authorization
         * argument.
         */
        const val BEARER: String = " Bearer"

        /**
         * SYNCHRONIZED lazy means the first access from any thread builds the one client, and
         * concurrent first accesses wait on the lock, so only one LlmClient is ever created.
         */
        @JvmStatic
        val instance: LlmClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            LlmClient()
        }

        /**
         * init uses this base URL when no url is passed. Streaming paths are appended to it
         * directly, so it must end with a slash.
         */
        @JvmStatic
        val URL = "https://voice.service.example/"
    }

    /**
     * Parses streamed events and error bodies. HTML escaping is off and primitive long fields go
     * through GsonLongAdapter. The streaming request bodies are serialized with a plain Gson()
     * instead, and that one keeps Gson's default HTML escaping.
     */
    val gson = GsonBuilder()
        .disableHtmlEscaping()
        .registerTypeAdapter(java.lang.Long.TYPE, GsonLongAdapter()).create()

    /**
     * Only init assigns this. Calling init again replaces it with a client built from the new url
     * and timeout.
     */
    lateinit var netImpl: NetImpl

    /**
     * Stores the application context rather than the caller's, so the singleton does not hold on
     * to an Activity.
     */
    private lateinit var context: Context

    /**
     * Gives a new random UUID on every call. It is the default traceId for the blocking chat and
     * workflow requests.
     */
    private fun generateId(): String {
        return UUID.randomUUID().toString()
    }
    /**
     * Gives a new random UUID for each streaming request body.
     */
    private fun getTraceId(): String {
        return UUID.randomUUID().toString()
    }
    /**
     * Gives the same 32-character lowercase hex value every time the device reports the same
     * ANDROID_ID. It needs context, so init must have run.
     */
    private fun getUserId(): String {
        return getAndroid_ID(context).md5()
    }

    fun cancel(eventSource: EventSource?) {
        eventSource?.cancel()
    }

    /**
     * Sends a rating for messageId on behalf of userId. Any exception thrown by the network call
     * reaches the calling coroutine.
     */
    suspend fun feedbacks(
        secretKey: String,
        messageId: String,
        isLike: String,
        userId: String
    ) {
        netImpl.create(Api::class.java).feedbacks(
            "$BEARER $secretKey",
            messageId,
            LikeBody().also {
                it.rating = isLike
                it.user = userId
            }
        )
    }

    fun getAndroid_ID(context: Context): String {
        return android.provider.Settings.System.getString(
            context.contentResolver,
            android.provider.Settings.Secure.ANDROID_ID
        )
    }

    /**
     * Unlike feedbacks, this passes access_token through unchanged. The request body takes its
     * arguments in the order messageId, type, applicationType.
     */
    suspend fun getSuggested(
        access_token: String,
        applicationType: Int,
        messageId: String,
        type: Int
    ): SuggestResult {
        return netImpl.create(Api::class.java)
            .getSuggested(
                access_token,
                SuggestRequestBody(messageId, type, applicationType)
            )
    }

    /**
     * The timeout goes to NetImpl as given. The caller's context is reduced to its application
     * context before it is stored.
     */
    fun init(
        context: Context,
        timeOut: Long = 200L,
        url: String = URL,
    ) {
        this.netImpl = NetImpl(url, timeOut)
        this.context = context.applicationContext
    }

    /**
     * Kotlin's toByteArray encodes as UTF-8. Each byte is masked with 0xFF so that negative bytes
     * become 0 to 255, and single hex digits are zero-padded, so byte 0x0A becomes "0a". If
     * anything fails, this returns an empty string.
     */
    fun String.md5(): String {
        try {
            val md5 = MessageDigest.getInstance("MD5")
            val hashBytes = md5.digest(this.toByteArray())
            val md5Str = StringBuffer()
            for (b in hashBytes) {
                var str: String = Integer.toHexString(b.toInt() and 0xFF)
                if (str.length == 1) {
                    md5Str.append("0")
                }
                md5Str.append(str)
            }
            return md5Str.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Each call gets a fresh traceId unless the caller supplies one. An empty conversationId is
     * sent as is.
     */
    suspend fun requestChatBlock(
        type: Int,
        query: String,
        access_token: String,
        userId: String,
        conversationId: String = "",
        input: Map<String, String>,
        traceId: String = generateId()
    ): BlockingResult {
        return netImpl.create(Api::class.java).chatMessagesBlock(
            access_token,
            ChatRequestBody.inputBlock(input, query, conversationId, userId, type, traceId)
        )
    }

    /**
     * agentId   ：agent 的 id，按整数解析
     * query    : 用户输入的文字
     */
    @Throws(Exception::class)
    fun requestChatStreaming(
        agentId: String,
        input: Map<String, String>?,
        access_token: String,
        query: String,
        id: String = "",
        userId: String = "",
        conversationId: String = "",
        tag: Any = "",
        callback: EventListener
    ): RealEventSource {
        // Throws NullPointerException when NetImpl has no OkHttp client.
        val okHttpClient = netImpl.okHttpClient!!
        // x stays -1 when agentId is not an integer: "42" gives 42, but "abc" or "" gives -1, and
        // the parse error is swallowed.
        var x = -1;
        try {
            x = Integer.parseInt(agentId);
        } catch (e: Exception) {
        }
        // A null input becomes an empty map, so the body always carries an inputs object.
        var postJson =
            Gson().toJson(ChatRequestBody.inputStreaming(input ?: HashMap(), query, conversationId, userId, x, getTraceId()))
        Logger.i("agentId: $agentId postJson  $postJson")
        val mediaType: MediaType? = "application/json".toMediaTypeOrNull()
        val requestBody: RequestBody = RequestBody.create(mediaType, postJson)

        // The path is appended without a separator, which is why baseUrl has to end with "/".
        val uri = netImpl.baseUrl + "c/android/v2/llm/chat-messages"
        Logger.i("requestChatStreaming  $uri  $postJson")
        // A URI that fails Android's WEB_URL pattern throws here, before any request is built or
        // sent.
        val url = if (android.util.Patterns.WEB_URL.matcher(uri).matches()) {
            uri
        } else {
            throw Exception("url exception:  $uri")
        }
        // The token goes in a custom access_token header as is, with no Bearer prefix.
        val request: Request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Accept", "text/event-stream")
            .addHeader("access_token", access_token)
            .build()
        // Each OkHttp callback is logged and then forwarded to callback together with the caller's
        // tag.
        val eventListenerInternal = object : EventSourceListener() {
            override fun onClosed(eventSource: EventSource) {
                Logger.i("onClosed")
                callback.onClosed(eventSource, tag)
            }

            override fun onEvent(
                eventSource: EventSource,
                eventId: String?,
                type: String?,
                data: String
            ) {

                Logger.d("onEvent eventId: $eventId type: $type  data:$data")
                // The server can send empty data. In that case parsing fails or yields null,
                // chatEventData stays null, and the when below falls to its empty branch, so the
                // event is dropped.
                var chatEventData: ChatEventData? = null
                try {
                    //服务器有空的数据返回,需要捕获json返序列化错误
                    chatEventData = gson.fromJson(data, ChatEventData::class.java)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // Only these four event kinds reach the caller. Every other kind is silently
                // ignored.
                when (chatEventData?.event) {
                    Event.MESSAGE_END, Event.MESSAGE, Event.AGENT_MESSAGE, Event.MESSAGE_REPLACE -> {
                        // The caller's id is passed where the listener expects an event id, so the
                        // server's eventId is not forwarded.
                        callback.onEvent(eventSource, chatEventData, id, type, data, tag)
                    }
                    else -> {
                    }
                }
            }

            override fun onFailure(
                eventSource: EventSource,
                t: Throwable?,
                response: Response?
            ) {
                // The body can be read only once. It is null when the failure came without a
                // response, for example a connection error.
                val string = response?.body?.string();
                Logger.i("onFailure  $t  $string")
                // Gson returns null for a null or empty string and throws on malformed JSON. Both
                // cases lead to the fallback below.
                var errorResult: ErrorResult? =
                    try {
                        gson.fromJson(
                            string,
                            ErrorResult::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }
                Logger.i("onFailure errorResult $errorResult")
                // Fallback for a missing or unparsable body: code 3, status -1, and the
                // throwable's message, or "" when there is no throwable.
                if (errorResult == null) {
                    errorResult = ErrorResult().also {
                        it.code = 3
                        it.message = t?.message ?: ""
                        it.status = -1
                    }
                }
                callback.onFailure(eventSource, errorResult, response, tag)
            }

            override fun onOpen(eventSource: EventSource, response: Response) {
                Logger.i("onOpen")
                callback.onOpen(eventSource, response, tag)
            }
        }
        // RealEventSource comes from OkHttp's internal package. connect starts the call on the
        // shared client, and the returned source lets the caller stop the stream through cancel.
        val eventSource = RealEventSource(request, eventListenerInternal)
        eventSource.connect(okHttpClient)
        return eventSource
    }

    /**
     * agentId   ：agent 的 id，按整数解析
     * query    : 用户输入的文字
     */
    @Throws(Exception::class)
    fun requestCompletionStreaming(
        agentId: String,
        input: Map<String, String>?,
        access_token: String,
        query: String,
        id: String = "",
        userId: String = "",
        conversationId: String = "",
        tag: Any = "",
        callback: EventListener
    ): RealEventSource {
        // Unlike the chat stream, this method does not assert non-null until connect.
        val okHttpClient = netImpl.okHttpClient
        var x = -1;
        try {
            x = Integer.parseInt(agentId);
        } catch (e: Exception) {
        }
        var bodyStr =
            Gson().toJson(ChatRequestBody.inputStreaming(input, query, conversationId, userId, x, getTraceId()))
        val requestBody: RequestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), bodyStr)

        // Same base-URL rule as the chat stream, with the completion path appended.
        val uri = netImpl.baseUrl + "c/android/v2/llm/completion-messages"
        Logger.i("bodyString  $bodyStr")
        val url = if (android.util.Patterns.WEB_URL.matcher(uri).matches()) {
            uri
        } else {
            throw Exception("url exception:  $uri")
        }
        val request: Request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "text/event-stream")
            .addHeader("Accept", "text/event-stream")
            .addHeader("access_token", access_token)
            .build()

        val eventListenerInternal = object : EventSourceListener() {
            override fun onClosed(eventSource: EventSource) {
                Logger.i("onClosed")
                callback.onClosed(eventSource, tag)
            }

            override fun onEvent(
                eventSource: EventSource,
                eventId: String?,
                type: String?,
                data: String
            ) {
                Logger.i("onEvent  $eventId $type  $data")
                var chatEventData: ChatEventData? = null
                try {
                    //服务器有空的数据返回,需要捕获json返序列化错误
                    chatEventData = gson.fromJson(data, ChatEventData::class.java)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                when (chatEventData?.event) {
                    Event.MESSAGE_END, Event.MESSAGE, Event.AGENT_MESSAGE, Event.MESSAGE_REPLACE -> {
                        // Unlike the chat stream, this forwards the server's eventId.
                        callback.onEvent(eventSource, chatEventData, eventId, type, data, tag)
                    }
                    else -> {
                    }
                }
            }

            override fun onFailure(
                eventSource: EventSource,
                t: Throwable?,
                response: Response?
            ) {
                val string = response?.body?.string();
                Logger.i("onFailure  $t ")
                Logger.i("onFailure  $string")
                var errorResult: ErrorResult? =
                    try {
                        gson.fromJson(
                            string,
                            ErrorResult::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }
                Logger.i("onFailure errorResult $errorResult")
                if (errorResult == null) {
                    errorResult = ErrorResult().also {
                        it.code = 3
                        it.message = t?.message ?: ""
                        it.status = -1
                    }
                }
                callback.onFailure(eventSource, errorResult, response, tag)
            }

            override fun onOpen(eventSource: EventSource, response: Response) {
                Logger.i("onOpen")
                callback.onOpen(eventSource, response, tag)
            }
        }

        val eventSource = RealEventSource(request, eventListenerInternal)
        // Throws NullPointerException here when NetImpl has no OkHttp client.
        eventSource.connect(okHttpClient!!)
        return eventSource
    }

    /**
     * userId is supplied to two consecutive constructor positions of WorkFlowRequestBody.
     * clientAppId and packageName travel in the body, and the token is passed unchanged.
     */
    suspend fun workflowsBlock(
        type: Int,
        access_token: String,
        userId: String,
        inputs: Map<String, String>,
        clientAppId: String,
        packageName: String,
        traceId: String = generateId()
    ): WorkFlowResult {
        return netImpl.create(Api::class.java)
            .workflowsBlock(
                access_token,
                WorkFlowRequestBody(clientAppId, packageName, inputs, traceId, type, userId, userId)
            )
    }
}
