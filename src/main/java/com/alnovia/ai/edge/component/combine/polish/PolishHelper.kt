/*
 * Polishes a user's text with a streaming model: LLMRouter picks a provider from the text and
 * runtime arguments, and the matching splitter cuts the text. Every segment then goes to one
 * TextStreamingChain, which reports through the listener inherited from BaseHelper. @Synchronized
 * serializes calls on one instance.
 */
package com.alnovia.ai.edge.component.combine.polish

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

class PolishHelper : BaseHelper() {
    private val TAG = "PolishHelper"
    private val SYSTEM_PROMPT_TEMPLETE = PromptTemplate.from(
        "你是一位专业的文字润色专家，精通语法规则、文体风格优化和语义表达。" +
                "请根据提供的文本内容和具体需求，" +
                "在保持原意的前提下对文本进行多维度优化。"
    )
    /**
     * Asks for grammar and punctuation fixes, better sentences, wording and logic in a business
     * style, and only the revised text as output; {{text}} takes each segment.
     */
    private val USER_PROMPT_TEMPLETE = PromptTemplate.from(
        "润色修改给定文本，要求修正语法错误/标点错误\n" +
                "优化句式结构（消除冗余/拆分长句/调整语序）\n" +
                "提升用词准确性（替换模糊表达/专业术语校准）\n" +
                "改善逻辑连贯性（添加过渡词/调整段落结构）\n" +
                "适配指定文体风格（商务化）。给定文本如下，只需要输出优化后的文本：\n" +
                "{{text}}"
    )

    @WorkerThread
    @Synchronized
    fun polishTask(str: String) {
        // Empty input returns before any provider lookup or request.
        if (str.isEmpty()) {
            return
        }
        val startTime = System.currentTimeMillis()
        val llmProvider = LLMRouter.getLLMForRefine(str, mLlmRuntimeArgsBundle)
        // Providers other than AIEdgeLLMProvider, including null, use mSplitterForRemote.
        val textSplitter = if (llmProvider is AIEdgeLLMProvider) mSplitter else mSplitterForRemote
        val streamingLanguageModel = llmProvider?.streamingChatModel
        val document: Document =
            Document(str, Metadata())
        val textSegments = textSplitter.split(document)
        // All segments are passed, unlike continuation, and 25 both tags the chain and looks up
        // its AgentType entry; a missing entry throws at !!.
        val textStreamingLoadChain = TextStreamingChain(
            streamingLanguageModel,
            USER_PROMPT_TEMPLETE,
            SYSTEM_PROMPT_TEMPLETE,
            mFlymeOnResponseListener,
            25,
            AgentType.AGENT_TYPE_MAP[25]!!
        )
        textStreamingLoadChain.request(textSegments)
        // Elapsed time is whole seconds by integer division.
        LogUtils.e(TAG, "recorrectTask spends time = " + (System.currentTimeMillis() - startTime) / 1000 + "秒")
    }
}
