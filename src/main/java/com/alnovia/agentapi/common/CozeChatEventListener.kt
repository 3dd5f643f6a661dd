/*
 * Adapts Coze chat stream callbacks to the shared EventListener. Every forwarded call is tagged
 * with the ChatRequestInfo given at construction. onEvent turns each ChatEventData into a
 * ChatReplyInfo, taking the agent and platform from the SessionOption. Open, close and failure are
 * passed straight through. requiresAction first records the conversation id on chatInfo.
 */
package com.alnovia.agentapi.common

import com.alnovia.agent.runtime.AgentLogger.logi
import com.alnovia.agent.runtime.ChatReplyInfo
import com.alnovia.agent.runtime.ChatRequestInfo
import com.alnovia.agent.runtime.ErrorResult
import com.alnovia.agent.runtime.RequiredAction
import com.alnovia.agent.runtime.SessionOption
import com.alnovia.agentapi.coze.bean.ChatEventData
import com.alnovia.agentapi.coze.bean.Event
import com.alnovia.agentapi.coze.bean.MessageType

import okhttp3.Response
import okhttp3.sse.EventSource

class CozeChatEventListener(
    private val eventListener: EventListener,
    private val chatInfo: ChatRequestInfo,
    private val sessionInfo: SessionOption
) : com.alnovia.agentapi.coze.callback.EventListener{
    override fun onClosed(
        source: EventSource,
        tag: Any?
    ) {
        logi("onClosed")
        eventListener.onClosed(chatInfo)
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
        logi("onEvent  ${eventData?.type}   ${eventData?.content}")
        // msg holds the event content only for ANSWER events. For every other type, and for a null
        // eventData, it is empty.
        val msg = if (eventData?.type == MessageType.ANSWER) {
            if(eventData == null){
                ""
            }else {
                eventData.content ?: ""
            }
        } else ""
        // suggest stays null unless a FOLLOW_UP event has non-null content. In that case it
        // becomes a one-element list holding that content.
        var suggestMsgList: ArrayList<String>? = null
        if (eventData?.type == MessageType.FOLLOW_UP) {
            if(eventData == null){

            }else{
                if(eventData.content != null){
                    suggestMsgList = ArrayList()
                    suggestMsgList.add(eventData.content?:"")
                }
            }
        }
        // Event codes are: chat created or in progress -> 3, message delta -> 0, done -> 1,
        // anything else -> 0. For created and in-progress events the serverId is the event's id,
        // otherwise it is its chatId. eventData must be non-null from here on.
        val chatReplyInfo = ChatReplyInfo(
            content = msg,
            role = if(eventData == null) "assistant" else eventData.role ?: "assistant", event = if (type == Event.CONVERSATION_CHAT_CREATED||type==Event.CONVERSATION_CHAT_INPROGRESS) 3 else if(type==Event.CONVERSATION_MESSAGE_DELTA) 0 else if(type==Event.DONE) 1 else 0,
            conversationId = eventData!!.conversationId,
            contentType = "${eventData.contentType}", agentId = sessionInfo.agentId, platform = sessionInfo.platform,
            requestId = chatInfo._id, serverId = if (type == Event.CONVERSATION_CHAT_CREATED||type == Event.CONVERSATION_CHAT_INPROGRESS) eventData.id else eventData.chatId,
            chatType = "normal", suggest = suggestMsgList
        )
        // For every type except FOLLOW_UP, content is reset to the raw event content, so
        // non-answer events also carry their text. A follow-up reply keeps the empty msg and
        // carries its text only in suggest.
        if(eventData.type != MessageType.FOLLOW_UP){
            chatReplyInfo.content = eventData.content ?: ""
        }
        eventListener.onEvent(chatInfo, chatReplyInfo)
    }

    override fun onFailure(
        source: EventSource,
        errorResult: ErrorResult<*>,
        response: Response?,
        tag: Any?
    ) {
        logi("onFailure  ${errorResult}")
        // The failure's code and msg are forwarded as separate values, not as the ErrorResult
        // itself.
        eventListener.onFailure(chatInfo, errorResult.code, errorResult.msg)
    }

    override fun onOpen(
        source: EventSource,
        response: Response,
        tag: Any?
    ) {
        // The interface's own onOpen runs before the log and the forward.
        super.onOpen(source, response, tag)
        logi("onOpen")
        eventListener.onOpen(chatInfo)
    }

    override fun requiresAction(
        source: EventSource,
        eventData: ChatEventData?,
        requiredAction: RequiredAction?,
        chatId: String,
        id: String?,
        type: String?,
        data: String,
        tag: Any?,
        conversationId: String?
    ) {
        logi("requiresAction: $requiredAction")
        // The conversation id is written onto the shared chatInfo before forwarding, so the
        // listener handling the required action finds it on the request object it receives.
        chatInfo.conversationId = conversationId
        eventListener.onRequiresAction(chatInfo, requiredAction, chatId)
    }
}
