/*
 * Corrects typos in a user's text with a streaming model: it picks a provider through LLMRouter,
 * splits the text with that provider's splitter, and sends all segments through one
 * TextStreamingChain to the listener inherited from BaseHelper. It then logs the elapsed time in
 * whole seconds.
 */
package com.alnovia.ai.edge.component.combine.recorrect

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

class RecorrectHelper : BaseHelper() {
    private val TAG = "RecorrectHelper"
    private val SYSTEM_PROMPT_TEMPLETE = PromptTemplate.from(
        "你是一个具有丰富的文本纠错经验的专家。"
    )
    /**
     * Limits the model to fixing wrong characters and leaving everything else unchanged; {{text}}
     * takes each segment.
     */
    private val USER_PROMPT_TEMPLETE = PromptTemplate.from(
        "精读以下文本，修改校正这段文本，只需修改错别字，不要对其他内容修改。需要纠错的文本：\n" +
                "{{text}}"
    )

    @WorkerThread
    @Synchronized
    fun recorrectTask(str: String) {
        // Empty input ends the call with no request and no log.
        if (str.isEmpty()) {
            return
        }
        val startTime = System.currentTimeMillis()
        val llmProvider = LLMRouter.getLLMForRefine(str, mLlmRuntimeArgsBundle)
        // A null provider also falls to mSplitterForRemote.
        val textSplitter = if (llmProvider is AIEdgeLLMProvider) mSplitter else mSplitterForRemote
        val streamingLanguageModel = llmProvider?.streamingChatModel
        val document: Document =
            Document(str, Metadata())
        val textSegments = textSplitter.split(document)
        // 27 is both the chain's type argument and the AGENT_TYPE_MAP key; !! throws if that key
        // is absent.
        val textStreamingLoadChain = TextStreamingChain(
            streamingLanguageModel,
            USER_PROMPT_TEMPLETE,
            SYSTEM_PROMPT_TEMPLETE,
            mFlymeOnResponseListener,
            27,
            AgentType.AGENT_TYPE_MAP[27]!!
        )
        textStreamingLoadChain.request(textSegments)
        LogUtils.e(TAG, "recorrectTask spends time = " + (System.currentTimeMillis() - startTime) / 1000 + "秒")
    }
}
