/*
 * Declares the assistant contract for streamed chat with or without template inputs and a memory
 * id. Text generation is either returned directly or streamed to a FlymeOnResponseListener, and
 * images or documents can be attached as context.
 */
package com.alnovia.ai.edge.component.chat

import android.net.Uri
import com.alnovia.ai.edge.component.config.AssistantConfig
import com.alnovia.ai.edge.component.flymellm.DocumentQAActuator
import com.alnovia.ai.edge.component.flymellm.LLMConfigFetcher
import com.alnovia.ai.edge.component.model.FlymeOnResponseListener
import com.alnovia.ai.edge.component.model.LLMProvider
import com.alnovia.ai.edge.langchain4j.core.data.document.Document
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentParser
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter
import java.io.IOException

interface IAssistant {
    fun setRecommendQueryCallback(callback: RecommendQueryCallback)

    fun chat(userMessage: String, flymeOnResponseListener: FlymeOnResponseListener)

    fun chat(
        inputs: Map<String, Any>,
        userMessage: String,
        memoryId: String,
        flymeOnResponseListener: FlymeOnResponseListener
    )

    fun generate(inputs: Map<String, Any>?, query: String?): String?

    fun generate(
        inputs: Map<String, Any>,
        query: String,
        flymeOnResponseListener: FlymeOnResponseListener
    )

    /**
     * Reading the image from the URI may throw IOException, which callers must handle.
     */
    @Throws(IOException::class)
    fun addImageToChat(uri: Uri): Int

    /**
     * The overloads differ only in input: content read from a URI through a DocumentParser, or raw
     * text, each optionally cut up by a DocumentSplitter.
     */
    fun addDocumentToChat(uri: Uri, parser: DocumentParser): Int

    fun addDocumentToChat(
        uri: Uri,
        parser: DocumentParser,
        documentSplitter: DocumentSplitter
    ): Int

    fun addDocumentToChat(text: String): Int

    fun addDocumentToChat(text: String, documentSplitter: DocumentSplitter): Int

    fun updateConfig(assistantConfig: AssistantConfig)

    fun setLLMConfigFetcher(fetcher: LLMConfigFetcher)

    fun clearMemory()

    fun clearFile()

    fun getCurrentDocument(): Document?
    var remoteQADocumentActuator: DocumentQAActuator?
    var remoteLLMProvider: LLMProvider?



}
