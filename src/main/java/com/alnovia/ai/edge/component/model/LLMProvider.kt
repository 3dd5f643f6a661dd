/*
 * Exposes a blocking chat model and a streaming chat model behind one interface; either property
 * may be null.
 */
package com.alnovia.ai.edge.component.model

import com.alnovia.ai.edge.langchain4j.core.model.chat.ChatLanguageModel
import com.alnovia.ai.edge.langchain4j.core.model.chat.StreamingChatLanguageModel

/**
 * 用于统一大模型获取
 */
interface LLMProvider {

    val completionChatModel: ChatLanguageModel?

    val streamingChatModel: StreamingChatLanguageModel?
}
