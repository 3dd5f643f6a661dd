package com.alnovia.ai.edge.component.chat.utils

import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage
import com.alnovia.ai.edge.langchain4j.core.data.message.ChatMessage
import com.alnovia.ai.edge.langchain4j.core.data.message.SystemMessage
import com.alnovia.ai.edge.langchain4j.core.data.message.ToolExecutionResultMessage
import com.meizu.aiservice.algorithm.chat.LlmChatMessage

object ChatMessageUtils {
    /**
     * The service's messages for langchain4j messages, in the same order; a null list gives an
     * empty one, and null messages are left out.
     */
    @JvmStatic
    fun toRuntimeMessageList(messages: List<ChatMessage?>?): List<LlmChatMessage> {
        return messages.orEmpty().filterNotNull().map {
            val role = when (it) {
                is SystemMessage -> LlmChatMessage.ROLE_SYSTEM
                is AiMessage -> LlmChatMessage.ROLE_AI_ASSISTANT
                is ToolExecutionResultMessage -> LlmChatMessage.ROLE_TOOL
                else -> LlmChatMessage.ROLE_USER
            }
            LlmChatMessage.from(role, it.text())
        }
    }
}
