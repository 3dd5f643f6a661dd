/*
 * Holds one user message to send, passing the shared chat fields to ChatInfo with role defaulting
 * to user. It adds request-only data: custom variables for the agent, a token, and a flag that
 * defaults to fetching the conversationId again before sending.
 */
package com.alnovia.agent.runtime

import kotlinx.parcelize.Parcelize

/**
 * Parcelize parcels only primary-constructor properties, and customVariables, token and
 * isAutoGetConversationId are among them.
 */
@Parcelize
class ChatRequestInfo(
    override var content: String,
    override val role: String = "user",
    override var conversationId: String? = null,
    override val contentType: String? = "text",
    override var transferState: Int = 0,
    override val stream: Boolean = true,
    override val extra: Map<String, String>? = null,
    override var botVersion: String? = null,
    override var _id: Int = 0,
    override var uid: String? = null,
    override var time: Long = System.currentTimeMillis(),
    override var chatState: Int = 1,

    override var contentId: Int = 0,

    override var isClearContext: Boolean = false,
    //agent所需设置用户定义变量
    var customVariables: Map<String, String>? = null,
    var token:String? = null,
    var isAutoGetConversationId:Boolean = true,//判断是否需要在发送消息前重新获取conversationId，默认为true
) :ChatInfo(content, role, conversationId, contentType, transferState, stream, extra, botVersion, _id, uid, time, chatState,
    contentId,isClearContext
) {

    /**
     * Omits time, chatState, contentId, isClearContext, token and isAutoGetConversationId, so the
     * token is not printed.
     */
    override fun toString(): String {
        return "ChatRequestInfo(" + "content='" + content + '\'' +
                ", role='" + role + '\'' + ", conversationId=" + conversationId +
                ", contentType=" + contentType + ", transferState=" + transferState +
                ", stream=" + stream + ", extra=" + extra + ", botVersion=" + botVersion +
                ", _id=" + _id + ", uid=" + uid + ", customVariables=" + customVariables +  ")"
    }
}
