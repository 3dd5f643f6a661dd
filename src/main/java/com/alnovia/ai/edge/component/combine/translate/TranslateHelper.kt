/*
 * Translates a text between Chinese and English through a streaming language model. translateTask
 * drops empty input and queues the rest on a pool. There, a router picks the model provider, the
 * provider type picks the splitter, and isMostlyChinese picks the direction. The segments then go
 * to a TextStreamingChain that reports to the listener from BaseHelper.
 */
package com.alnovia.ai.edge.component.combine.translate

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
import java.util.concurrent.ScheduledThreadPoolExecutor

class TranslateHelper : BaseHelper() {

    private val TAG = "TranslateHelper"

    /*
    主控制prompt
     */
    private val SYSTEM_PROMPT_TEMPLETE= PromptTemplate.from("你是一个精通语言翻译的专家，擅长准确，通顺，符合语法逻辑和事实逻辑的方式翻译文本。")
    //翻译成英语
    private val TRANSLATE_TO_ENGLISH_PROMPT_TEMPLETE= PromptTemplate.from("精读以下文本，按照英文的语法逻辑，翻译成英文，要求内容准确，通顺，不得篡改原文意思\n" +
            "{{text}}")
    //翻译成中文
    private val TRANSLATE_TO_CHINESE_PROMPT_TEMPLETE= PromptTemplate.from("精读以下文本，按照中文的语法逻辑，翻译成中文，要求内容准确，通顺，不得篡改原文意思\n" +
            "{{text}}")

    /**
     * Ten core threads; further tasks wait in the executor's unbounded queue instead of being
     * rejected.
     */
    val executor = ScheduledThreadPoolExecutor(10)

    /**
     * Counts characters in the CJK Unified Ideographs block 0x4E00..0x9FFF against the full
     * length, e.g. "你好ab" gives 2/4 = 0.5, which meets the default threshold. Empty text returns
     * false.
     */
    fun isMostlyChinese(text: String, threshold: Double = 0.5): Boolean {
        val length = text.length
        if (length == 0) return false
        // 统计中文字符数量（CJK统一汉字范围）
        val chineseChars = text.filter { c ->
            c.code in 0x4E00..0x9FFF
        }

        val chineseRatio = chineseChars.length.toDouble() / text.length
        return chineseRatio >= threshold
    }


    /**
     * The lock covers only the empty check and the hand-off to the executor, so several
     * translations can still run at once on the pool.
     */
    @Synchronized
    @WorkerThread
    fun translateTask(str: String) {
        if (str.isEmpty())
            return
        executor.execute {
            //1、动态选择大模型：AIEdge端侧如果不适合就远端
            val llmProviderForRefine = LLMRouter.getLLMForRefine(
                str,
                mLlmRuntimeArgsBundle
            )
            // Any provider other than the on-device one gets the splitter meant for remote models.
            val textSplitter = if (llmProviderForRefine !is AIEdgeLLMProvider) {
                mSplitterForRemote
            }else {
                mSplitter
            }
            // Text that is at least half Chinese is translated into English, and anything else
            // into Chinese.
            val isChinese = isMostlyChinese(str)
            val startTime = System.currentTimeMillis()
            val segments = textSplitter.split(Document(str,Metadata()))
            var featureStreamingChatModel = llmProviderForRefine?.streamingChatModel
            //2、选择提取内容包含信息对应的prompt
            val textStreamingChain = TextStreamingChain(
                featureStreamingChatModel,
                if(isChinese) TRANSLATE_TO_ENGLISH_PROMPT_TEMPLETE else TRANSLATE_TO_CHINESE_PROMPT_TEMPLETE,
                SYSTEM_PROMPT_TEMPLETE,
                mFlymeOnResponseListener,
                24,
                AgentType.AGENT_TYPE_MAP[24]!!
                )
            textStreamingChain.request(
                segments
                )
            // Integer division truncates, so 1999 ms is logged as 1 second.
            LogUtils.e(TAG, "translateTask spends time = ${(System.currentTimeMillis() - startTime)/1000}秒")
        }
    }

}
