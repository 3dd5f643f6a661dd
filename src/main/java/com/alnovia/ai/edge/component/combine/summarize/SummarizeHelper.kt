package com.alnovia.ai.edge.component.combine.summarize

import androidx.annotation.WorkerThread

import com.alnovia.ai.edge.component.combine.BaseHelper
import com.alnovia.ai.edge.component.combine.SourceType
import com.alnovia.ai.edge.component.combine.TextChain
import com.alnovia.ai.edge.component.combine.TextStreamingChain
import com.alnovia.ai.edge.component.flymellm.LLMRouter
import com.alnovia.ai.edge.component.model.AIEdgeLLMProvider
import com.alnovia.ai.edge.component.model.FlymeEdgeCompletionChatModel
import com.alnovia.ai.edge.component.model.FlymeEdgeStreamingChatModel
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.langchain4j.core.data.document.Document
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter
import com.alnovia.ai.edge.langchain4j.core.data.document.Metadata
import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment
import com.alnovia.ai.edge.langchain4j.core.model.input.PromptTemplate
import com.alnovia.ai.edge.langchain4j.core.model.output.Response

class SummarizeHelper : BaseHelper() {
    private val TAG = "SummarizeHelper"

    /**
     * Copies the string from its second character and inserts a comma and a newline wherever '{'
     * directly follows '}'. For example, {a}{b} becomes a}, newline {b}. The input must be
     * non-empty because the first character is read directly.
     */
    private fun addCommasBetweenBraces(inputString: String): String {
        val stringBuilder = java.lang.StringBuilder()
        var previousChar = inputString[0]

        for (currentChar in inputString.substring(1)) {
            if (currentChar == '{' && previousChar == '}') {
                stringBuilder.append(',')
                stringBuilder.append("\n")
            }
            stringBuilder.append(currentChar)
            previousChar = currentChar
        }

        return stringBuilder.toString()
    }

    /**
     * Backslashes are replaced first so the backslashes added for quotes and control characters
     * are not doubled again; say "hi" becomes say \"hi\".
     */
    private fun escapeJson(s: String): String =
        s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")

    /**
     * The system prompt template of the summarization chain.
     */
    private val systemSummarizePromptTemplete = PromptTemplate.from("你是一个文本总结专家。")

    /**
     * The user prompt template of todo summarization.
     */
    private val todoPromptTemplate = PromptTemplate.from(
        """
        {{text}}
        对以上文本内容，一句话简要总结出其中的待办任务。若无该待办任务，不用输出。若存在该待办任务，则必须含有任务内容“mission”，若包含了对应的日期，输入到“date”。不要输出思考过程或其他说明。仅根据录音文本内容判断待办事项，不添加个人推测或假设的任务。不要产生幻觉
        输出格式需要遵循：{"date": "","mission": ""}
        """.trimIndent()
    )

    /**
     * Asks for a one-sentence summary. It is the single-pass prompt when mIsPoint is false, and
     * the first pass of both the multi-round and JSON paths.
     */
    private val firstPromptTemplate = PromptTemplate.from(
        """
        {{text}}
        对以上内容用一句话进行简要概括。
        """.trimIndent()
    )

    /**
     * Asks for a summary in points and is chosen for the single pass when mIsPoint is true.
     */
    private val firstPointPromptTemplate = PromptTemplate.from(
        """
        {{text}}
        对以上内容分点简要概括。
        """.trimIndent()
    )



    /**
     * Use this template when text length is more than 1000 words.
     */
    private val secondPonitPromptTemplate = PromptTemplate.from(
        """
        {{text}}
        请用简洁明了的语言，分点总结以上内容，输出要求：
        1.不准用数字标记分点。
        2.不准出现强调符*
        """.trimIndent()
    )

    /**
     * Forbids points in the second pass. It is used when mIsPoint is false and for the final
     * summary of the JSON task.
     */
    private val secondNoPonitPromptTemplate = PromptTemplate.from(
        """
        {{text}}
        请用简洁明了的语言，总结以上内容，坚决不允许分点。
        """.trimIndent()
    )

    /**
     * Defaults to bullet-style output and is read only by startSummarizeTask.
     */
    private var mIsPoint = true

    fun setPoint(isPoint: Boolean) {
        this.mIsPoint = isPoint
    }
    /**
     * This method combines getting the abstract summarization and bulletpoint summarization steps in the summarization.
     */
    @Synchronized
    @WorkerThread
    fun startSummarizeTask(refineSourceType: SourceType, str: String) {
        if (str.isEmpty()) return
        if (refineSourceType != SourceType.TEXT) {
            LogUtils.e(TAG, "AIEdge is not ready, please call init() again.")
            return
        }
        // Input under 50 characters gets a fixed canned reply through onComplete and no model call
        // is made. Length counts UTF-16 units, so 49 Chinese characters still take this branch.
        if(str.length < 50){
            val response = Response(AiMessage("为了更好地完成您的请求，请您提供文章的具体内容或链接。这样我才能根据实际的文章内容提炼核心观点并生成相应的总结。如果可以的话，请分享相关材料，谢谢！如果没有特定的文章，也请至少描述一下文章的主题及主要讨论点，以便我能更准确地帮助到您。"))
          mFlymeOnResponseListener?.onComplete(response)
          return
        }
        val startTime = System.currentTimeMillis()

        val info = LLMRouter.getLLMForRefine(str, mLlmRuntimeArgsBundle);
        val firstChatModel = info?.streamingChatModel
        var splitter: DocumentSplitter = mSplitter
        // When info is null it is also not an AIEdgeLLMProvider, so the remote splitter is used.
        if(info !is AIEdgeLLMProvider) {
            splitter = mSplitterForRemote
        }
        // This is false when info is null, because a null value is not an instance of any type.
        val isFlymeEdge = info?.streamingChatModel is FlymeEdgeStreamingChatModel
        val doc: Document = Document(str, Metadata())
        val segments: List<TextSegment> = splitter.split(doc)

        // A 3000-character text split into 4 segments on a FlymeEdgeStreamingChatModel goes to the
        // else branch. An 800-character text, a single segment or any other model is streamed in
        // one pass.
        if (str.length < 1000 || segments.size == 1 || isFlymeEdge!=true) {
            // 段落过少、文本小于1000字或非端侧流式模型时，进行单轮摘要

            val summarizeTemplate = if(mIsPoint) firstPointPromptTemplate else firstPromptTemplate
            val systemTemplate = systemSummarizePromptTemplete
            val listener = mFlymeOnResponseListener
            // The id 26 serves as both the chain id and the map key; the !! throws if the map has
            // no entry for it.
            val label = AgentType.AGENT_TYPE_MAP[26]!!
            val stream = TextStreamingChain(
                firstChatModel,
                summarizeTemplate,
                systemTemplate,
                listener,
                26,
                label
            )
            stream.request(segments)

            val endTime = System.currentTimeMillis()
            val duration = (endTime - startTime) / 1000

            LogUtils.e(TAG, "SummarizeTask spends time = ${duration}秒")
        } else {
            //segment段落多，需要进行多轮摘要
            val chatModel = info?.completionChatModel
            val firstPrompt = firstPromptTemplate
            val systemPrompt = systemSummarizePromptTemplete
            val chain = TextChain(chatModel, firstPrompt, systemPrompt)
            val summarizeText = chain.execute(segments)
            // An empty first-pass result sends the same canned reply as short input, and nothing
            // is streamed.
            if(summarizeText.isEmpty()){
                val response = Response(AiMessage("为了更好地完成您的请求，请您提供文章的具体内容或链接。这样我才能根据实际的文章内容提炼核心观点并生成相应的总结。如果可以的话，请分享相关材料，谢谢！如果没有特定的文章，也请至少描述一下文章的主题及主要讨论点，以便我能更准确地帮助到您。"))
                mFlymeOnResponseListener?.onComplete(response)
                return
            }
            val secondDoc: Document = Document(summarizeText, Metadata())
            // The same splitter chosen above is reused, so local versus remote stays consistent
            // across both passes.
            var newseg = splitter.split(secondDoc)
            val secPointPrompt = if(mIsPoint) secondPonitPromptTemplate else secondNoPonitPromptTemplate

            val listener = mFlymeOnResponseListener
            val label = AgentType.AGENT_TYPE_MAP[26]!!
            val stream = TextStreamingChain(
                firstChatModel,
                secPointPrompt,
                systemSummarizePromptTemplete,
                listener,
                26,
                label
            )
            stream.request(newseg)
            val endTime = System.currentTimeMillis()
            val duration = (endTime - startTime) / 1000

            LogUtils.e(TAG, "SummarizeTask spends time = ${duration}秒")
        }
    }

    @Synchronized
    @WorkerThread
    fun startSummarizeToJsonTask(refineSourceType: SourceType, str: String) {
        if (str.isEmpty()) return
        if (refineSourceType != SourceType.TEXT) {
            LogUtils.e(TAG, "AIEdge is not ready, please call init() again.")
            return
        }

        // The on-device completion model is built directly without LLMRouter, and the local
        // splitter is always used.
        val router = FlymeEdgeCompletionChatModel.Builder().llmRuntimeArgs(mLlmRuntimeArgsBundle).build()

        val splitter = mSplitter
        val doc = Document(str, Metadata())
        val segments = splitter.split(doc)

        var chain = TextChain(router, todoPromptTemplate, systemSummarizePromptTemplete)
        var result = chain.execute(segments)

        var summaryChain = TextChain(router,firstPromptTemplate,systemSummarizePromptTemplete)
        var summaryRst = summaryChain.execute(segments)

        var summaryDoc = mSplitter.split(Document(summaryRst, Metadata()))
        var summaryRst2 = TextChain(router,secondNoPonitPromptTemplate,systemSummarizePromptTemplete).execute(summaryDoc)

        // The leading '{' dropped by addCommasBetweenBraces is supplied here
        var jsObj = "{\n\"summary\": \"" + escapeJson(summaryRst2) +"\",\n" + "\"todo\":[\n" + (if (result.isEmpty()) "" else "{" + addCommasBetweenBraces(result).replace("\"date\"","\"time\"")) + "\n]\n}"
        val response = Response.from(AiMessage(jsObj))
        // The whole result is delivered in this single onComplete call, with no streamed tokens.
        mFlymeOnResponseListener?.onComplete(response)
    }
}
