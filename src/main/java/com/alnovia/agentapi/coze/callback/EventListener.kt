/*
 * Declares callbacks for a server-sent event stream, each with an empty default body so an
 * implementer overrides only the ones it needs. Every callback receives the EventSource and an
 * opaque tag. The event callbacks also get the raw data string, the parsed ChatEventData and an
 * optional conversation id.
 */
package com.alnovia.agentapi.coze.callback

import com.alnovia.agent.runtime.ErrorResult
import com.alnovia.agent.runtime.RequiredAction
import com.alnovia.agentapi.coze.bean.ChatEventData
import com.alnovia.agentapi.coze.bean.FunctionCall
import com.alnovia.agentapi.coze.bean.ToolRespose
import okhttp3.Response
import okhttp3.sse.EventSource

interface EventListener {

    fun onOpen(eventSource: EventSource, response: Response, tag: Any?) {

    }

    fun onClosed(eventSource: EventSource, tag: Any?) {

    }

    /**
     * The Response may be null here, so implementations must not assume an HTTP response exists
     * when reading the failure.
     */
    fun onFailure(eventSource: EventSource, errorResult: ErrorResult<*>, response: Response?, tag: Any?) {

    }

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

    fun onFunctionCall(
        eventSource: EventSource,
        eventData: ChatEventData?,
        functioncall: FunctionCall?,
        id: String?,
        type: String?,
        data: String,
        tag: Any?,
        conversationId: String? = ""
    ) {


    }

    fun onToolResponse(
        eventSource: EventSource,
        eventData: ChatEventData?,
        toolRespose: ToolRespose?,
        id: String?,
        type: String?,
        data: String,
        tag: Any?,
        conversationId: String? = ""
    ) {


    }

    /**
     * This is the only callback given a non-null chatId, next to the RequiredAction it carries.
     */
    fun requiresAction(
        eventSource: EventSource,
        eventData: ChatEventData?,
        requiredAction: RequiredAction?,
        chatId: String,
        id: String?,
        type: String?,
        data: String,
        tag: Any?,
        conversationId: String? = ""
    ) {


    }
}
