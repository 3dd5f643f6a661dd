/*
 * Estimates token counts for chat messages, using the on-device model's own counter when it can.
 * Single texts and messages are wrapped into a collection and routed through
 * estimateTokenCountInMessages. That method starts from the summed character length as a fallback.
 * It replaces that sum with IChat.calculateTokenLength when the messages convert to a non-empty
 * runtime list and AIEdge's model provider yields a chat instance. userVLM picks the VLM chat over
 * the plain one.
 */
package com.alnovia.ai.edge.component.chat.utils

import com.alnovia.ai.edge.component.AIEdge
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.langchain4j.core.agent.tool.ToolExecutionRequest
import com.alnovia.ai.edge.langchain4j.core.agent.tool.ToolSpecification
import com.alnovia.ai.edge.langchain4j.core.data.message.ChatMessage
import com.alnovia.ai.edge.langchain4j.core.data.message.UserMessage
import com.alnovia.ai.edge.langchain4j.core.model.Tokenizer
import com.meizu.aiservice.algorithm.chat.IChat
import com.meizu.aiservice.algorithm.chat.LlmChatMessage

class FlymeTokenizer(private val userVLM: Boolean) : Tokenizer {
    override fun estimateTokenCountInText(text: String?): Int {
        return estimateTokenCountInMessage(UserMessage(text))
    }

    override fun estimateTokenCountInMessage(message: ChatMessage?): Int {
        // A null message gives an empty collection, so the character fallback is 0.
        return estimateTokenCountInMessages(mutableSetOf<ChatMessage>().apply {
            message?.let {
                add(it)
            }
        })
    }

    override fun estimateTokenCountInMessages(messages: Iterable<ChatMessage>?): Int {
        var tokenLength = 0
        messages?.let {
            it.forEach {
                // The fallback counts characters, not tokens: messages "hi" and "hello" give 7
                // unless the model counter overrides it.
                tokenLength += it.text().length
            }
        }
        LogUtils.d(TAG, "estimateTokenCountInMessages: messages.length = $tokenLength")
        val list: List<LlmChatMessage> = ChatMessageUtils.toRuntimeMessageList(messages?.toMutableList())
        if (list.isNotEmpty()) {
            var iChat: IChat? = null
            if (userVLM) {
                iChat = AIEdge.flymeAiModelProvider?.getVLMIChat(false, null)
            } else {
                iChat = AIEdge.flymeAiModelProvider?.getIChat(false, null)
            }
            iChat?.let {
               // The model's count replaces the character sum rather than adding to it.
               tokenLength =  it.calculateTokenLength(list)
            }
            LogUtils.d(TAG, "estimateTokenCountInMessages: iChat.calculateTokenLength = $tokenLength")
        }
        return tokenLength
    }

    override fun estimateTokenCountInToolSpecifications(toolSpecifications: Iterable<ToolSpecification?>?): Int {
        TODO("Not yet implemented")
    }

    override fun estimateTokenCountInToolExecutionRequests(toolExecutionRequests: Iterable<ToolExecutionRequest?>?): Int {
        TODO("Not yet implemented")
    }

    companion object{
        const val TAG = "FlymeTokenizer"
    }
}
