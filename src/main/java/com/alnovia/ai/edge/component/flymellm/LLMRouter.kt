/*
 * Decides whether work goes to a remote service or to the on-device model. getLLMForRefine and
 * shouldUseRemoteQA combine three checks: whether AIEdge.assistant has a remote provider or
 * actuator, whether the network is connected, and a size limit. shouldUseRemoteLLM looks only at
 * the processor type, and shouldUseRemoteLLMForGenerate always returns true. On the edge path, a
 * new provider is built from completion and streaming model builders that share the same runtime
 * arguments.
 */
package com.alnovia.ai.edge.component.flymellm

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.alnovia.ai.edge.component.AIEdge
import com.alnovia.ai.edge.component.model.AIEdgeLLMProvider
import com.alnovia.ai.edge.component.model.FlymeEdgeCompletionChatModel
import com.alnovia.ai.edge.component.model.FlymeEdgeStreamingChatModel
import com.alnovia.ai.edge.component.model.LLMProvider
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.component.utils.ProcessorType
import com.meizu.aiservice.algorithm.chat.LlmRuntimeArgsBundle

object LLMRouter {

    private val tag: String = "LLMRouter"

    fun getLLMForRefine(query: String, modelRuntimeArgsBundle: LlmRuntimeArgsBundle): LLMProvider {
        Log.d(tag, "query length:${query.length}")
        // The remote provider is chosen only when it exists, the network is connected, and either
        // the local model is not ready or the query is longer than 20000 characters. For example,
        // a 25000-character query goes remote when online but falls back to the edge model when
        // offline. The elvis operator returns the edge model if the provider reads null at that
        // point.
        if (AIEdge.assistant.remoteLLMProvider != null && isNetworkAvailable()
            && (!AIEdge.isLLMReady() || query.length > 20000)) {
            return AIEdge.assistant.remoteLLMProvider ?: getEdgeLLMProvider(modelRuntimeArgsBundle)
        } else {
            return getEdgeLLMProvider(modelRuntimeArgsBundle)
        }

    }

    fun shouldUseRemoteLLM(): Boolean {
        // Every processor other than the four listed counts as needing remote, so an unlisted chip
        // returns true.
        val shouldUse = (ProcessorType.processorType != ProcessorType.SM8550 && ProcessorType.processorType != ProcessorType.SM8650
            && ProcessorType.processorType != ProcessorType.SM8735 && ProcessorType.processorType != ProcessorType.SM7435)
        LogUtils.d(tag, "shouldUseRemoteLLM = $shouldUse. ProcessorType.getProcessorType() = ${ProcessorType.processorType}")
        return shouldUse
    }

    fun shouldUseRemoteLLMForGenerate(): Boolean {
        return true
    }

    fun shouldUseRemoteQA(fileInfo: FileInfo): Boolean {
        LogUtils.d(tag, "length = ${fileInfo.size}, mimeType = ${fileInfo.mimeType}")
        // All three conditions must hold: a remote actuator exists, size is above 10000 and the
        // network is connected. For example, a size of 5000 stays local.
        return (AIEdge.assistant.remoteQADocumentActuator != null && fileInfo.size > 10000 && isNetworkAvailable())
    }

    fun isNetworkAvailable(): Boolean {
        // If AIEdge.context is null, the cast to the non-null ConnectivityManager type throws.
        val connectivityManager = AIEdge.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    private fun getEdgeLLMProvider(modelRuntimeArgsBundle: LlmRuntimeArgsBundle): LLMProvider {
        val flymeEdgeCompletionChatModelBuilder = FlymeEdgeCompletionChatModel.Builder()
        // Both builders receive the same runtime arguments with VLM turned off, and a new provider
        // is built on every call.
        flymeEdgeCompletionChatModelBuilder.llmRuntimeArgs(modelRuntimeArgsBundle).useVLM(false)
        val flymeEdgeStreamingChatModelBuilder = FlymeEdgeStreamingChatModel.Builder()
        flymeEdgeStreamingChatModelBuilder.llmRuntimeArgs(modelRuntimeArgsBundle).useVLM(false)
        return AIEdgeLLMProvider(flymeEdgeCompletionChatModelBuilder, flymeEdgeStreamingChatModelBuilder)
    }
}
