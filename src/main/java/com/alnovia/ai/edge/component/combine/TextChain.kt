/*
 * Runs a list of text segments through a chat model one at a time and joins the replies into one
 * string. Each segment goes into the user prompt under the placeholder that
 * StringUtils.getReferText finds, and the system template is applied with the same variables.
 */
package com.alnovia.ai.edge.component.combine

import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.component.utils.StringUtils
import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment
import com.alnovia.ai.edge.langchain4j.core.model.chat.ChatLanguageModel
import com.alnovia.ai.edge.langchain4j.core.model.input.PromptTemplate
import com.alnovia.ai.edge.langchain4j.core.model.output.Response
import com.alnovia.ai.edge.langchain4j.main.chain.Chain

/**
 * 在文本块上进行推理的链
 * 每次向模型发送一小块文本
 * 将所有结果组合在一起
 */
class TextChain(
    private val chatLanguageModel: ChatLanguageModel?,
    private val mInitialPromptTemplate: PromptTemplate,
    private val mSystemPromptTemplete: PromptTemplate
) : Chain<List<TextSegment>, String> {

    private val TAG = "RefineTextChain"
    private var stringBuilder = StringBuilder()
    private var mFirstTokenTime: Long = 0

    /*** 依次将每个文本块交给模型处理，并拼接各块的输出 */
    override fun execute(strList: List<TextSegment>): String {
        val startTime = System.currentTimeMillis()
        LogUtils.d(TAG, "BEGIN" + " size=" + strList.size)

        var resultText = ""
        for (i in strList.indices){
            // A fresh map is made for each segment, so no variable from an earlier segment carries
            // over.
            val variables: MutableMap<String, Any> = HashMap()
            val referText =
                StringUtils.getReferText(
                    mInitialPromptTemplate.template())
            // When no placeholder is found, the map stays empty and both templates are applied
            // without the segment text.
            if (referText != null) {
                variables.put(referText, strList[i].text())
            }

            val userMessage = mInitialPromptTemplate.apply(variables).toUserMessage()
            val systemMessage = mSystemPromptTemplete.apply(variables).toSystemMessage()
            LogUtils.d(TAG, "runtimeMessages-----{" + (i + 1) + "}------")
            var response: Response<AiMessage>? = null
            // True only for the first segment, so mFirstTokenTime records when the first request
            // starts.
            if (1 == i + 1) {
                mFirstTokenTime = System.currentTimeMillis()

            }
            // With a null model the response stays null, and this segment adds nothing to the
            // result.
            response = chatLanguageModel?.generate(systemMessage, userMessage)
            // Replies are joined with no separator, so replies "A" and "B" give "AB". An empty
            // list returns an empty string.
            resultText += response?.content()?.text() ?: ""
            LogUtils.i(TAG, "temp resultText=" + resultText)
            stringBuilder.clear()
        }
        LogUtils.d(TAG, "END" + " Summary:" + resultText)
        LogUtils.d(TAG, "Cost Time={" + (System.currentTimeMillis() - startTime) + "}")
        return resultText


    }

}
