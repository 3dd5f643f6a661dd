/*
 * Supplies chat models to LLMProvider users by calling build on the held builder each time a
 * property is read, so every read returns whatever that builder's build produces at that moment.
 */
package com.alnovia.ai.edge.component.model

import com.alnovia.ai.edge.langchain4j.core.model.chat.ChatLanguageModel
import com.alnovia.ai.edge.langchain4j.core.model.chat.StreamingChatLanguageModel

class AIEdgeLLMProvider(
    private var completionBuilder: FlymeEdgeCompletionChatModel.Builder,
    private var streamingBuilder: FlymeEdgeStreamingChatModel.Builder
) : LLMProvider {

    override val completionChatModel: ChatLanguageModel? get() {
        return completionBuilder.build()
    }

    override val streamingChatModel: StreamingChatLanguageModel get() {
        return streamingBuilder.build()
    }
}
