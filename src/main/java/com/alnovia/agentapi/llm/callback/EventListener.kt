/*
 * Callback contract for an OkHttp server-sent-event stream, covering open, event, failure and
 * close.
 */
package com.alnovia.agentapi.llm.callback

import com.alnovia.agentapi.llm.bean.ChatEventData
import com.alnovia.agentapi.llm.bean.ErrorResult
import okhttp3.Response
import okhttp3.sse.EventSource

/**
 * Every method has an empty default body, so an implementer overrides only the callbacks it needs.
 */
interface EventListener {
    fun onOpen(
        eventSource: EventSource,
        response: Response,
        tag: Any?
    ) {
    }

    fun onFailure(
        eventSource: EventSource,
        errorResult: ErrorResult,
        response: Response?,
        tag: Any?
    ) {
    }

    /**
     * Gets both the raw data string and a parsed ChatEventData that may be null; conversationId
     * defaults to an empty string.
     */
    fun onEvent(
        eventSource: EventSource,
        eventData: ChatEventData?,
        id: String?,
        type: String?,
        data: String,
        tag: Any?,
        conversationId: String? = ""
    ) {
    }

    fun onClosed(eventSource: EventSource, tag: Any?) {
    }
}
