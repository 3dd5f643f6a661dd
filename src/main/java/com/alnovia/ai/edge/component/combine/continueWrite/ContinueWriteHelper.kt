/*
 * Continues a user's text with a streaming model: it asks LLMRouter for a provider, splits the
 * text with the splitter matched to that provider, keeps only the final segment, and streams the
 * prompt built from that segment to the listener inherited from BaseHelper. @Synchronized makes
 * calls on one instance run one at a time.
 */
package com.alnovia.ai.edge.component.combine.continueWrite

import androidx.annotation.WorkerThread

import com.alnovia.ai.edge.component.combine.BaseHelper
import com.alnovia.ai.edge.component.combine.TextStreamingChain
import com.alnovia.ai.edge.component.combine.summarize.AgentType
import com.alnovia.ai.edge.component.flymellm.LLMRouter
import com.alnovia.ai.edge.component.model.AIEdgeLLMProvider
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.langchain4j.core.data.document.Document
import com.alnovia.ai.edge.langchain4j.core.data.document.Metadata
import com.alnovia.ai.edge.langchain4j.core.model.input.PromptTemplate

class ContinueWriteHelper : BaseHelper() {
    private val TAG = "ContinueWriteHelper"
    private val SYSTEM_PROMPT_TEMPLETE = PromptTemplate.from(
        "你是一个文本续写的专家，擅长对于给定文本，展开一段较长的富有想象力和逻辑的续写。"
    )
    /**
     * {{text}} is filled with the single kept segment, so for long input the model sees only its
     * tail.
     */
    private val USER_PROMPT_TEMPLETE = PromptTemplate.from(
        "精读以下文本，你需要完全领会这段文本的意思，并根据这段文本现有的内容，展开一段内容丰富的续写，需要有完整的细节，保持逻辑通顺，风格一致。需要续写的文本：\n" +
                "{{text}}"
    )

    @WorkerThread
    @Synchronized
    fun continueWriteTask(str: String) {
        // Empty input returns before any provider lookup or request.
        if (str.isEmpty()) {
            return
        }
        val startTime = System.currentTimeMillis()
        val llmProvider = LLMRouter.getLLMForRefine(str, mLlmRuntimeArgsBundle)
        // A null provider is not an AIEdgeLLMProvider, so it also gets mSplitterForRemote.
        val textSplitter = if (llmProvider is AIEdgeLLMProvider) mSplitter else mSplitterForRemote
        val streamingLanguageModel = llmProvider?.streamingChatModel
        val document: Document =
            Document(str, Metadata())
        val textSegments = textSplitter.split(document)
        // Only the last segment is used as the basis for continuation
        val segments = arrayListOf(textSegments[textSegments.size - 1])
        val textStreamingLoadChain = TextStreamingChain(
            streamingLanguageModel,
            USER_PROMPT_TEMPLETE,
            SYSTEM_PROMPT_TEMPLETE,
            mFlymeOnResponseListener,
            28,
            AgentType.AGENT_TYPE_MAP[28]!!
        )
        textStreamingLoadChain.request(segments)
        // Integer division truncates the elapsed time, so 2500 ms is logged as 2.
        LogUtils.e(TAG, "continueWriteTask spends time = " + (System.currentTimeMillis() - startTime) / 1000 + "秒")
    }
}
