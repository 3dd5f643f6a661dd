package com.alnovia.agentapi.common

import android.content.Context
import com.alnovia.agent.runtime.AgentLogger
import com.alnovia.agent.runtime.ChatRequestInfo
import com.alnovia.agent.runtime.ErrorResult
import com.alnovia.agent.runtime.SessionOption
import com.alnovia.agentapi.coze.CozeClient
import com.alnovia.agentapi.llm.LlmClient
import com.alnovia.agentapi.llm.bean.WorkFlowResult

/**
 * The app's entry to both clients. init sets them up with one timeout in seconds. The calls return
 * the server's reply whatever its code, or null when the call fails (network, HTTP status, parse).
 */
object ApiManager {

    fun init(context: Context, timeOut: Int) {
        CozeClient.instance.init(context, timeOut.toLong())
        LlmClient.instance.init(context, timeOut.toLong())
    }

    suspend fun recallPrivacy(): ErrorResult<Any>? = try {
        CozeClient.instance.recallPrivacy()
    } catch (e: Exception) {
        AgentLogger.loge("recallPrivacy $e")
        null
    }

    /**
     * The session's agentId is the workflow type, the request's customVariables its inputs and its
     * token the access token; key is the client app id.
     */
    suspend fun workflowsBlock(chatInfo: ChatRequestInfo, sessionInfo: SessionOption, key: String): WorkFlowResult? = try {
        LlmClient.instance.workflowsBlock(
            sessionInfo.agentId.toIntOrNull() ?: -1,
            chatInfo.token ?: "",
            chatInfo.uid ?: "",
            chatInfo.customVariables ?: emptyMap(),
            key,
            sessionInfo.pkgName
        )
    } catch (e: Exception) {
        AgentLogger.loge("workflowsBlock $e")
        null
    }
}
