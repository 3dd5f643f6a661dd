/*
 * Sends text segments one by one to a streaming chat model and relays every token to an optional
 * external listener. The inner handler forwards onNext, onComplete and onError to that listener,
 * appends tokens to stringBuilder and logs the delay to the first token. For each segment, request
 * fills the prompt templates or, for models other than FlymeEdgeStreamingChatModel, wraps the
 * segment in a ParaData JSON user message. It then calls generate with the shared handler. The
 * text gathered per segment is joined into a local string only for logging, and nothing is
 * returned.
 */
package com.alnovia.ai.edge.component.combine

import com.alnovia.ai.edge.component.flymellm.ParaData
import com.alnovia.ai.edge.component.model.FlymeEdgeStreamingChatModel
import com.alnovia.ai.edge.component.model.FlymeOnResponseListener
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.component.utils.StringUtils
import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage
import com.alnovia.ai.edge.langchain4j.core.data.message.ChatMessage
import com.alnovia.ai.edge.langchain4j.core.data.message.UserMessage
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment
import com.alnovia.ai.edge.langchain4j.core.model.chat.StreamingChatLanguageModel
import com.alnovia.ai.edge.langchain4j.core.model.input.PromptTemplate
import com.alnovia.ai.edge.langchain4j.core.model.output.Response
import com.google.gson.Gson

/**
 * 在文本块上进行推理的链
 *
 * 每次向模型发送一小块文本
 * 将所有结果组合在一起
 */
class TextStreamingChain(
    private val chatLanguageModel: StreamingChatLanguageModel?,
    private val mInitialPromptTemplate: PromptTemplate,
    private val mSystemPromptTemplete: PromptTemplate,
    private val flymeOnResponseListener: FlymeOnResponseListener?,
    private val agentType: Int,
    private val secretKey: String,
) {
    private val TAG = "RefineTextChain"
    private var stringBuilder = StringBuilder()
    private var mFirstTokenTime: Long = 0
    /**
     * Every segment's generate call shares this handler, so its buffer and first-token state span
     * the whole request.
     */
    private var streamResponseHandler = object : FlymeOnResponseListener {
        override fun onComplete(completion: Response<AiMessage>) {
            flymeOnResponseListener?.onComplete(completion)
            stringBuilder.clear()
        }

        override fun onError(error: Throwable) {
            flymeOnResponseListener?.onError(error)
        }

        override fun onNext(token: String) {
            // mFirstTokenTime is -1 once logged, so only the first token after request sets the
            // start time is timed. Later segments do not reset it.
            if (-1L != mFirstTokenTime) {
                LogUtils.d(
                    TAG,
                    "mFirstTokenTime=" + (System.currentTimeMillis() - mFirstTokenTime)
                )
                LogUtils.d(TAG, "onNext：$token")
                mFirstTokenTime = -1
            }
            flymeOnResponseListener?.onNext(token)
            stringBuilder.append(token)
        }

    }

    fun request(strList: List<TextSegment>) {
        // Passes a new empty map, so the templates see only the segment placeholder.
        request(strList, HashMap())
    }

    /*** 依次将每个文本块以流式方式交给模型处理 */
    fun request(strList: List<TextSegment>, promptInputs: MutableMap<String, Any>) {
        val startTime = System.currentTimeMillis()
        LogUtils.d(TAG, "BEGIN" + " size=" + strList.size)

        var resultText = ""
        for (i in strList.indices){
            val referText =
                StringUtils.getReferText(
                    mInitialPromptTemplate.template()
                )
            if (referText != null) {
                promptInputs.put(referText, strList[i].text())
            }

            val userMessage = mInitialPromptTemplate.apply(promptInputs).toUserMessage()
            val systemMessage = mSystemPromptTemplete.apply(promptInputs).toSystemMessage()
            LogUtils.d(TAG, "runtimeMessages-----{" + (i + 1) + "}------")
            if (1 == i + 1) {
                mFirstTokenTime = System.currentTimeMillis()
            }

            // 非端侧模型只接收一条携带 ParaData JSON 的用户消息；端侧模型接收系统消息和用户消息
            val requestMessages = mutableListOf<ChatMessage>()
            if (chatLanguageModel !is FlymeEdgeStreamingChatModel) {
                // Throws if the segment text is null, because the value is forced with !!.
                val pureQuestion = strList[i].text()!!
                val query= mapOf("query" to pureQuestion)
                val paraData = ParaData(agentType, secretKey, query, 2, "")
                val jsonStr = Gson().toJson(paraData)
                requestMessages.add(UserMessage(jsonStr))
            } else {
                requestMessages.add(systemMessage)
                requestMessages.add(userMessage)
            }

            chatLanguageModel?.generate(requestMessages, streamResponseHandler)
            // Appends whatever tokens the handler has buffered by the time generate returns. The
            // buffer is then cleared for the next segment.
            resultText += stringBuilder
            LogUtils.i(TAG, "temp resultText=" + resultText)
            stringBuilder.clear()
        }
        LogUtils.d(TAG, "END" + " Summary:" + resultText)
        LogUtils.d(TAG, "Cost Time={" + (System.currentTimeMillis() - startTime) + "}")



    }

}
