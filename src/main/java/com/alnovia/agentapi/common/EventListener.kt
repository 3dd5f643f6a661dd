/*
 * Callbacks for a chat stream: open, each reply event, close, failure, and a required action tied
 * to a chat id. Every method has an empty default body, so implementers override only what they
 * need.
 */
package com.alnovia.agentapi.common

import com.alnovia.agent.runtime.ChatReplyInfo
import com.alnovia.agent.runtime.ChatRequestInfo
import com.alnovia.agent.runtime.RequiredAction

interface EventListener {
    fun onOpen(chatRequestInfo: ChatRequestInfo) {}

    fun onEvent(chatRequestInfo: ChatRequestInfo, chatReplyInfo: ChatReplyInfo) {}

    fun onClosed(chatRequestInfo: ChatRequestInfo) {}

    fun onFailure(chatRequestInfo: ChatRequestInfo, code: Int?, message: String?) {}

    fun onRequiresAction(chatRequestInfo: ChatRequestInfo, requiredAction: RequiredAction?, chatId: String ) {}

}
