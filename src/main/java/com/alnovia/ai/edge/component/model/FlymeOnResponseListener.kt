package com.alnovia.ai.edge.component.model

import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage
import com.alnovia.ai.edge.langchain4j.core.model.StreamingResponseHandler
import com.alnovia.ai.edge.langchain4j.core.rag.content.Content

/**
 * 流式模型结果回调
 */
interface FlymeOnResponseListener : StreamingResponseHandler<AiMessage> {

    /**
     * 检索结果回调
     * @param contentList 进行检索召回的文本片段
     */
    fun onRetrieved(contentList: List<Content>) {
    }
}
