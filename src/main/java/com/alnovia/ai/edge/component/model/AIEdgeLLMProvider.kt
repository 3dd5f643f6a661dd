package com.alnovia.ai.edge.component.model

import com.alnovia.ai.edge.langchain4j.core.model.chat.ChatLanguageModel
import com.alnovia.ai.edge.langchain4j.core.model.chat.StreamingChatLanguageModel

/**
 * Supplies chat models from two builders held for the provider's lifetime.
 */
class AIEdgeLLMProvider(
    private var completionBuilder: FlymeEdgeCompletionChatModel.Builder,
    private var streamingChatModel: FlymeEdgeStreamingChatModel.Builder
) : LLMProvider {

    /**
     * build() runs on every call; nothing is cached here.
     */
    override fun getCompletionChatModel(): ChatLanguageModel? {
        return completionBuilder.build()
    }

    override fun getStreamingChatModel(): StreamingChatLanguageModel {
        return streamingChatModel.build()
    }
}
