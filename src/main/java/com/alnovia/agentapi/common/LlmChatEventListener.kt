/*
 * Adapts LLM chat stream callbacks to the shared EventListener, turning each ChatEventData into a
 * ChatReplyInfo. onEvent writes the latest message id and reply into the caller-supplied Ref
 * holders, and onClosed reads them. When suggestions are requested, onClosed fetches them for that
 * message, re-sends the last reply with them attached, and only then reports the close.
 */
package com.alnovia.agentapi.common

import com.alnovia.agent.runtime.AgentLogger.logi
import com.alnovia.agent.runtime.ChatReplyInfo
import com.alnovia.agent.runtime.ChatRequestInfo
import com.alnovia.agent.runtime.SessionOption
import com.alnovia.agentapi.llm.LlmClient
import com.alnovia.agentapi.llm.bean.ChatEventData
import com.alnovia.agentapi.llm.bean.ErrorResult
import com.alnovia.agentapi.llm.bean.Event

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Response
import okhttp3.sse.EventSource

class LlmChatEventListener(
    private val eventListener: EventListener,
    private val chatInfo: ChatRequestInfo,
    private val messageId: Ref.ObjectRef<String>,
    private val sessionInfo: SessionOption,
    private val lastReplyInfo: Ref.ObjectRef<ChatReplyInfo>
) : com.alnovia.agentapi.llm.callback.EventListener{
    /**
     * Starts empty. onEvent only replaces it with a non-blank id, and the setter can replace it
     * directly.
     */
    private var _conversationId : String? = ""
    fun get_conversationId() : String ?{
        return _conversationId
    }
    fun set_conversationId(s : String?){
        _conversationId = s
    }
    override fun onClosed(
        source: EventSource,
        tag: Any?
    ) {
        logi( "onClosed ${messageId.element}  ${Thread.currentThread()}")
        // Closes at once in three cases: there is no message id, extra is null or has no suggest
        // key, or the last reply is missing or marked sensitive. For example, message id m1, extra
        // containing suggest and a non-sensitive last reply take the suggestion path instead.
        if(messageId.element.isNullOrEmpty() || chatInfo.extra?.containsKey("suggest")!=true||lastReplyInfo.element?.isLlmSensitive()!=false){
            eventListener.onClosed(chatInfo)
        }else{
            // Fetch follow-up suggestions for the last reply before reporting the close
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    val suggestResult = try {
                        // A null token is sent as an empty string, and agentId must parse as an
                        // Int. A failed parse is caught here like any other exception.
                        LlmClient.instance.getSuggested(chatInfo.token?.toString()?:"",1, messageId.element!!, type = sessionInfo.agentId.toInt())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@withContext
                    }
                    try {
                        logi("suggestion $suggestResult  ${Thread.currentThread()}")
                        // The stored reply is updated in place and sent again. Its suggest becomes
                        // null when the result is null.
                        lastReplyInfo.element?.let{
                            eventListener.onEvent(chatInfo, it.apply {
                                suggest = suggestResult?.value
                            })
                        }
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                }
                withContext(Dispatchers.IO){
                    eventListener.onClosed(chatInfo)
                }
            }
        }
    }

    override fun onEvent(
        source: EventSource,
        eventData: ChatEventData?,
        id: String?,
        type: String?,
        data: String,
        tag: Any?,
        conversationId: String?
    ) {
        logi("onEvent")
        if(!eventData?.conversationId.isNullOrBlank()){
            _conversationId = eventData?.conversationId
        }
        // Overwritten by every event, even with null, so onClosed sees only the last event's
        // message id.
        messageId.element = eventData?.messageId
        val chatReplyInfo = ChatReplyInfo(
            content = eventData?.answer?:"",
            role = "assistant", event = when(eventData?.event){
                Event.MESSAGE_REPLACE -> 2
                Event.MESSAGE_END -> 1
                else -> 0
            },
            conversationId = eventData?.conversationId,
            contentType = "text", agentId = sessionInfo.agentId, platform = sessionInfo.platform,
            requestId = chatInfo._id,
            chatType = when (eventData?.metadata?.moderationFlag ?: "normal") {
                "input" -> "violation_input"
                "output" -> "violation_out"
                else -> "normal"
            }
        )
        eventListener.onEvent(chatInfo, chatReplyInfo)
        lastReplyInfo.element = chatReplyInfo
    }

    override fun onFailure(
        source: EventSource,
        errorResult: ErrorResult,
        response: Response?,
        tag: Any?
    ) {
        errorResult.code?.let{
            // Code 10003 is remapped by whether the request has a token: 198301 without one,
            // 198302 with one. A null or other code passes through unchanged.
            if(it == 10003){
                errorResult.code = if(chatInfo.token.isNullOrEmpty()) 198301 else 198302
            }
        }
        eventListener.onFailure(chatInfo, errorResult.code, errorResult.message)
    }

    override fun onOpen(
        source: EventSource,
        response: Response,
        tag: Any?
    ) {
        logi("onOpen")
        eventListener.onOpen(chatInfo)
    }
}
