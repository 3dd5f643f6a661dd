/*
 * Lays out raw text as Markdown by sending it to a language model with a fixed Chinese system
 * prompt and a user prompt whose {{text}} slot receives the content. compositionTask asks
 * LLMRouter for a provider, splits the content with the splitter that matches that provider, and
 * passes the segments to a TextStreamingChain tagged with agent type 14. Because of @Synchronized,
 * concurrent calls on one instance run one at a time.
 */
package com.alnovia.ai.edge.component.combine.composition

import androidx.annotation.WorkerThread
import com.alnovia.ai.edge.component.combine.BaseHelper
import com.alnovia.ai.edge.component.combine.TextStreamingChain
import com.alnovia.ai.edge.component.combine.summarize.AgentType
import com.alnovia.ai.edge.component.flymellm.LLMRouter
import com.alnovia.ai.edge.component.model.AIEdgeLLMProvider
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.langchain4j.core.data.document.Document
import com.alnovia.ai.edge.langchain4j.core.data.document.Metadata
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment
import com.alnovia.ai.edge.langchain4j.core.model.input.PromptTemplate
import java.util.concurrent.ScheduledThreadPoolExecutor

class TextCompositionHelper : BaseHelper() {


    /**
     * Log tag used for the timing line at the end of compositionTask.
     */
    private val tag = "TextCompositionHelper"

    // region 文本排版提示词模板，是用于排版的提示词模板（中文版）
    private val SYSTEM_PROMPT_TEMPLATE: PromptTemplate? = PromptTemplate.from(
        "你是一名资深的文字编辑，擅长结构化文本优化、逻辑重组和风格调整。你的任务是根据用户提供的原始文本和具体要求，生成符合格式规范、逻辑清晰、语言流畅的编排结果。"
    )

    /**
     * The user prompt lists six layout rules and forbids summarizing or changing the content. Its
     * {{text}} placeholder is where the text to be laid out goes.
     */
    private val USER_PROMPT_TEMPLATE: PromptTemplate? = PromptTemplate.from(
        "需要做到如下要求：\n" +
                "•排版布局\n" +
                "1. 标题识别与格式化：分析文本内容，识别出各级标题，将其按照 Markdown" +
                "格式进行格式化，比如将主标题用#标识，一级小标题用#标识，以此类推。确保标题层次清晰，符合逻辑结构。\n" +
                "\n" +
                "2. 段落划分与缩进：根据文本语义和逻辑，合理划分段落。对于自然段，对每个分段的首行缩进两个全角字符，使文本阅读起来更具条理。\n" +
                "\n" +
                "3. 列表处理：识别文本中的列表内容，无论是有序列表还是无序列表。将有序列表用数字加英文句点的形式（如1.）进行标注，无序列表则用-或*进行标注。同时，确保列表项之间的格式统一，且与上下文的排版风格协调。\n" +
                "\n" +
                "4. 引用内容处理：若文本中存在引用内容，使用>符号进行标识，使其与正文内容区分开来，突出引用的来源和性质。\n" +
                "\n" +
                "5. 代码块展示：如果文本包含代码片段，将其单独划分为代码块。对于不同编程语言的代码，使用相应的代码语法高亮标记，方便阅读和理解代码结构。\n" +
                "\n" +
                "6. 特殊符号与格式调整：处理文本中的特殊符号，如版权符号、注册商标符号等，确保其显示正确且格式统一。对于需要强调的内容，使用*或_进行斜体标注，对于需要特别突出的内容，使用*或进行加粗标注。\n" +
                "\n" +
                "•输出限制\n" +
                "不做总结，不能改动原文内容，保持原文内容的完整性，不能做扩展，仅做布局排版。以Markdown格式输出\n" +
                "请确保回复条理清晰，排版结果符合行业通用的排版规范，输出的内容简洁明了，便于用户直接使用。\n" +
                "\n" +
                "需要排版的内容：{{text}}"
    )
    // endregion


    val executor = ScheduledThreadPoolExecutor(10)

    /**
     * 排版处理逻辑
     *
     * @param content 原始文本
     */
    @WorkerThread
    @Synchronized
    fun compositionTask(content: String) {
        // Empty content returns before any provider lookup, so no chain is built and nothing
        // reaches the response listener.
        if (content.isEmpty()) {
            return
        }

        val startTime = System.currentTimeMillis()
        // The router chooses the provider from the content itself and the runtime argument bundle.
        val llmProvider = LLMRouter.getLLMForRefine(
            content,
            mLlmRuntimeArgsBundle
        )
        // An AIEdgeLLMProvider gets mSplitter, and any other provider gets mSplitterForRemote, so
        // segment sizes follow the chosen backend.
        val documentSplitter = if (llmProvider is AIEdgeLLMProvider) {
            mSplitter
        } else {
            mSplitterForRemote
        }
        val streamingChatModel = llmProvider.streamingChatModel

        val metadata = Metadata()
        // The whole content becomes one Document with empty Metadata, and the splitter turns it
        // into the segment list the chain consumes.
        val segments: List<TextSegment> = documentSplitter.split(
            Document(
                content,
                metadata
            )
        )
        // 14 为智能排版的 agent 类型
        val streamingChain = TextStreamingChain(
            streamingChatModel, USER_PROMPT_TEMPLATE!!,
            SYSTEM_PROMPT_TEMPLATE!!, mFlymeOnResponseListener,
            14, AgentType.AGENT_TYPE_MAP[14]!!)

        // All segments are handed to the chain in one call, together with the listener passed at
        // construction.
        streamingChain.request(segments)
        // Elapsed milliseconds use Long integer division by 1000, so 2,500 ms logs as 2 seconds.
        LogUtils.e(tag, "compositionTask spends time = " + (System.currentTimeMillis() - startTime) / 1000 + "秒")
    }
}
