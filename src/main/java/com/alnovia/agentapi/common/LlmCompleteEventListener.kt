/*
 * Adapts the LLM stream callbacks to the common EventListener. Open, close and failure are passed
 * on with the ChatRequestInfo given at construction. Each stream event becomes an assistant text
 * ChatReplyInfo. Its agentId and platform come from SessionOption, and its requestId comes from
 * chatInfo._id.
 */
package com.alnovia.agentapi.common

import com.alnovia.agent.runtime.AgentLogger
import com.alnovia.agent.runtime.ChatReplyInfo
import com.alnovia.agent.runtime.ChatRequestInfo
import com.alnovia.agent.runtime.SessionOption
import com.alnovia.agentapi.llm.bean.ChatEventData
import com.alnovia.agentapi.llm.bean.ErrorResult
import com.alnovia.agentapi.llm.bean.Event
import okhttp3.Response
import okhttp3.sse.EventSource

class LlmCompleteEventListener(
    private val eventListener: EventListener,
    private val chatInfo: ChatRequestInfo,//init 是传入
    private val sessionInfo: SessionOption,//init 是传入
) : com.alnovia.agentapi.llm.callback.EventListener {
    /**
     * Holds the last non-blank messageId seen. It starts as an empty string, and a null or blank
     * id never overwrites it.
     */
    var _messageId: String? = ""

    override fun onOpen(source: EventSource, response: Response, tag: Any?) {
        AgentLogger.logi("onOpen")
        eventListener.onOpen(chatInfo)
    }

    override fun onEvent(
        source: EventSource,
        chatEventData: ChatEventData?,
        id: String?,
        type: String?,
        data: String,
        tag: Any?,
        conversationId: String?
    ) {
        AgentLogger.logi("onEvent " + chatEventData)
        if (!chatEventData?.messageId.isNullOrBlank()) {
            _messageId = chatEventData?.messageId
        }
        // A new reply is built on every event. content falls back to an empty string when there is
        // no answer. A moderationFlag of input or output maps to violation_input or violation_out,
        // and any other value, including null, maps to normal.
        eventListener.onEvent(
            chatInfo,
            ChatReplyInfo(
               type= "assistant",
                serverId= chatEventData?.messageId,
                contentType = "text",
                content = chatEventData?.answer ?: "",
                agentId = sessionInfo.agentId,
                platform = sessionInfo.platform,
                requestId = chatInfo._id,
                event = when (chatEventData?.event) {
                    // MESSAGE_END maps to 1 and MESSAGE_REPLACE to 2; any other event, or a null
                    // chatEventData, maps to 0.
                    Event.MESSAGE_END -> 1
                    Event.MESSAGE_REPLACE -> 2
                    else -> 0
                },
                chatType = when (chatEventData?.metadata?.moderationFlag ?: "normal") {
                    "input" -> "violation_input"
                    "output" -> "violation_out"
                    else -> "normal"
                },
            )
        )
    }

    override fun onClosed(eventSource: EventSource, tag: Any?) {
        AgentLogger.logi("onClosed")
        eventListener.onClosed(chatInfo)
    }

    override fun onFailure(
        eventSource: EventSource, errorResult: ErrorResult, response: Response?, tag: Any?
    ) {
        // Only errorResult's status and message are passed on; response and tag are dropped.
        eventListener.onFailure(
            chatInfo,
            errorResult.status,
            errorResult.message
        )
    }
}
