/*
 * Adapts a remote IChat to ChatLanguageModel. generate picks the SMS-parse or plain chat from the
 * shared provider, converts the messages, and runs generateIn with an AlgorithmToken and one
 * reused ChatCallback. It returns the callback's collected output only when the token result is 1.
 * Tokens, completion and errors are also forwarded to mFlymeOnResponseListener as the callback
 * receives them.
 */
package com.alnovia.ai.edge.component.model

import android.os.RemoteException

import com.alnovia.ai.edge.component.AIEdge
import com.alnovia.ai.edge.component.chat.utils.ChatMessageUtils
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage
import com.alnovia.ai.edge.langchain4j.core.data.message.ChatMessage
import com.alnovia.ai.edge.langchain4j.core.model.chat.ChatLanguageModel
import com.alnovia.ai.edge.langchain4j.core.model.output.Response
import com.meizu.aiservice.algorithm.chat.ChatArgsBundle
import com.meizu.aiservice.algorithm.chat.ChatCallback
import com.meizu.aiservice.algorithm.chat.IChat
import com.meizu.aiservice.algorithm.chat.LlmRuntimeArgsBundle
import com.meizu.aiservice.api.task.AlgorithmToken

class FlymeEdgeCompletionChatModel(
    private var llmRuntimeArgsBundle: LlmRuntimeArgsBundle?,
    private var useSMS: Boolean,
) : ChatLanguageModel {

    private var modelProvider: FlymeAiModelProvider? = null
    private val tag = "FlymeCompletionChatModel"
    /**
     * Set to the start time by generate and to -1 after the first onNext, so the first-token delay
     * is logged once per call.
     */
    private var firstTokenTime = 0L


    /**
     * Optional; when null, callback events are only logged.
     */
    var mFlymeOnResponseListener: FlymeOnResponseListener? = null


    /**
     * One instance serves every generate call; generate clears its output before each request and
     * reads it back afterwards.
     */
    private var responseHandler: ChatCallback = object : ChatCallback() {
        @Throws(RemoteException::class)
        override fun onDone(response: String?) {
            LogUtils.d(tag, "onDone：$response")
            mFlymeOnResponseListener?.onComplete(Response.from(AiMessage.from(response)))
        }

        override fun onError(error: Throwable) {
            LogUtils.d(tag, "onError：${error.printStackTrace()}")
            mFlymeOnResponseListener?.onError(error)
        }

        override fun onNext(token: String) {
            // For example, generate at 1000 ms and a first token at 1350 ms logs 350; later tokens
            // skip this block because the time is then -1.
            if (-1L != firstTokenTime) {
                LogUtils.d(tag, "mFirstTokenTime=${System.currentTimeMillis() - firstTokenTime}")
                LogUtils.d(tag, "onNext：$token")
                firstTokenTime = -1L
            }
            mFlymeOnResponseListener?.onNext(token)
        }
    }


    init {
        modelProvider = AIEdge.flymeAiModelProvider
    }

    /**
     * 原生生成对话
     */
    override fun generate(messages: MutableList<out ChatMessage?>?): Response<AiMessage?>? {
        firstTokenTime = System.currentTimeMillis()
        try {
            // The false argument and null fetcher select the synchronous path, so a cache miss
            // loads on this thread, and null means the load failed.
            val iChat: IChat? = if (useSMS) {
                AIEdge.flymeAiModelProvider?.getSMSIChat(false, null)
            } else {
                AIEdge.flymeAiModelProvider?.getIChat(false, null)
            }
            if (null == iChat) {
                LogUtils.e(tag, "flyme ai service not connected")
                // A missing service gives a null response, as a thrown exception does.
                return null
            }
            responseHandler.clearOutput()
            val chatArgsBundle = ChatArgsBundle()
                .setLLMRuntimeArgs(llmRuntimeArgsBundle)
            var resultText:String? = null
            val token = AlgorithmToken()
            val runtimeMessages = ChatMessageUtils.toRuntimeMessageList(messages)
            LogUtils.d(tag, "runtimeMessages-----------" + "{" + runtimeMessages + "}")
            // The token result and the collected output are read straight after this call returns.
            iChat.generateIn(token,
                runtimeMessages,
                chatArgsBundle?.bundle,
                responseHandler)
            // Any result other than 1 leaves resultText null, which still yields a Response, with
            // null text.
            if (token.getResult() == 1) {
                resultText = responseHandler.getOutput()
                LogUtils.i(tag, "resultText = $resultText")
            }
            return Response.from(AiMessage(resultText))
        } catch (e: Exception) {
            // Any exception, including one from message conversion, ends in a null response
            // instead of propagating.
            LogUtils.e(tag,"generate() catch_Exception",e)
            return null
        }
    }


    companion object {
        /**
         * Applies the block to a new Builder; for example, build { useSMS = true } gives a model
         * that calls getSMSIChat.
         */
        fun build(block: Builder.() -> Unit): FlymeEdgeCompletionChatModel {
            return Builder().apply(block).build()
        }
    }


    class Builder : FlymeEdgeModelBuilder<FlymeEdgeCompletionChatModel>() {
        /**
         * Only lLMRuntimeArgs and useSMS reach the model; the other builder fields are not passed
         * on.
         */
        override fun build(): FlymeEdgeCompletionChatModel {

            return FlymeEdgeCompletionChatModel(lLMRuntimeArgs, useSMS)
        }
    }
}
