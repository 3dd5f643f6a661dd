/*
 * Produces a streamed reply to a message. replyTask asks LLMRouter for a model. It picks the local
 * splitter only when that model is an AIEdgeLLMProvider, splits the text into segments and passes
 * them to a TextStreamingChain built from the reply prompts. Output reaches the listener held by
 * BaseHelper.
 */
package com.alnovia.ai.edge.component.combine.replyMessage

import android.content.Context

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

class ReplyMessageHelper : BaseHelper() {
    private val TAG = "ReplyMessageHelper"
    private val SYSTEM_PROMPT_TEMPLETE = PromptTemplate.from("你是一个文本智能回复专家，擅长准确理解文本信息，并以得体的方式，回复消息。")

    private val USER_PROMPT_TEMPLETE = PromptTemplate.from(
        """
        需要回复的文本：
        {{text}}
        """.trimIndent()
    )

    @Synchronized
    @WorkerThread
    fun replyTask(str: String, context: Context) {
        // Empty input returns before any model lookup, so the listener gets no callback.
        if (str.isEmpty()) return

        val startTime = System.currentTimeMillis()

        val router = LLMRouter.getLLMForRefine(str, mLlmRuntimeArgsBundle)
        val edgeSplitter = mSplitter
        var splitter = edgeSplitter
        // A null router is also not an AIEdgeLLMProvider, so it takes the remote splitter, and
        // streamModel below is then null.
        if (router !is AIEdgeLLMProvider) {
            val cloudSplitter = mSplitterForRemote
            splitter = cloudSplitter
        }

        val streamModel = router?.streamingChatModel

        val doc = Document(str, Metadata())
        val segments = splitter.split(doc)

        val userPromptTemplate = USER_PROMPT_TEMPLETE
        val systemPromptTemplete = SYSTEM_PROMPT_TEMPLETE
        val listener = mFlymeOnResponseListener
        // The same id 29 is passed to the chain and used as the map key; the !! throws if the map
        // has no entry for it.
        val label = AgentType.AGENT_TYPE_MAP[29]!!
        val executor = TextStreamingChain(
            streamModel,
            userPromptTemplate,
            systemPromptTemplete,
            listener,
            29,
            label
        )
        executor.request(segments)

        // Integer division truncates to whole seconds, so a 1999 ms run logs 1.
        val cost = (System.currentTimeMillis() - startTime) / 1000
        LogUtils.e(TAG, "recorrectTask spends time = ${cost}秒")
    }
}
