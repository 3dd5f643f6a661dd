/*
 * Declares the Retrofit suspend POST endpoints for chat messages, message feedback, suggested
 * questions and workflow task submission, with JSON bodies and results typed by the bean classes.
 * Most calls send an access_token header, while feedbacks sends an Authorization header and
 * returns no body. The interface is internal, so an instance must be built inside this module.
 */
package com.alnovia.agentapi.llm

import com.alnovia.agentapi.llm.bean.BlockingResult
import com.alnovia.agentapi.llm.bean.ChatRequestBody
import com.alnovia.agentapi.llm.bean.LikeBody
import com.alnovia.agentapi.llm.bean.SuggestRequestBody
import com.alnovia.agentapi.llm.bean.SuggestResult
import com.alnovia.agentapi.llm.bean.WorkFlowRequestBody
import com.alnovia.agentapi.llm.bean.WorkFlowResult
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

internal interface Api {
    /**
     * These paths have no leading slash, so Retrofit resolves them relative to its base URL.
     */
    companion object {

        const val CHAT_PATH = "c/android/v2/llm/chat-messages"
        const val COMPLETION_PATH = "c/android/v2/llm/completion-messages"

    }

    @POST(CHAT_PATH)
    suspend fun chatMessagesBlock(
        @Header("access_token") access_token: String,
        @Body chatRequestBody: ChatRequestBody
    ): BlockingResult

    /**
     * Retrofit puts messageId into the message_id segment of the path, encoding it as a path
     * value.
     */
    @POST("v1/messages/{message_id}/feedbacks")
    suspend fun feedbacks(
        @Header("Authorization") secretKey: String,
        @Path("message_id") messageId: String,
        @Body likeBody: LikeBody
    )

    // 获取问题推荐
    @POST("c/android/oauth/llmconfig/getSuggested")
    suspend fun getSuggested(
        @Header("access_token") access_token: String,
        @Body suggestRequestBody: SuggestRequestBody
    ): SuggestResult

    @POST("c/android/oauth/encryptllm/submitTask")
    suspend fun workflowsBlock(
        @Header("access_token") access_token: String,
        @Body workFlowRequestBody: WorkFlowRequestBody
    ): WorkFlowResult
}
