/*
 * Declares a Retrofit service for the agent backend: builder calls that generate content, read,
 * publish and delete agents; chat calls that cancel replies and manage history; and install calls.
 * Each method is a suspend function, so it must be called from a coroutine. Most methods send the
 * token as an access_token header, which Retrofit leaves out when the argument is null. The
 * form-encoded POSTs send their arguments as form fields, and most replies come wrapped in
 * ErrorResult.
 */
package com.alnovia.agentapi.coze

import com.alnovia.agent.runtime.ErrorResult
import com.alnovia.agentapi.coze.bean.AgentDetailResponse
import com.alnovia.agentapi.coze.bean.AutoGenerateAvatarResponse
import com.alnovia.agentapi.coze.bean.AutoGenerateContentResponse
import com.alnovia.agentapi.coze.bean.BlockingResult
import com.alnovia.agentapi.coze.bean.ChatV2Req
import com.alnovia.agentapi.coze.bean.GetVoicesResponseBean
import com.alnovia.agentapi.coze.bean.PublishAgentResponse
import com.alnovia.agentapi.coze.bean.UploadAgentIconResponse
import com.google.gson.JsonElement
import java.util.HashMap
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface Api {

    companion object {
        /**
         * Coze Chat Path
         */
        const val CHAT_PATH = "agent/oauth/chat"

        /**
         * Coze Chat resume Path
         */
        const val CHAT_SUBMIT_TOOL_OUTPUTS = "agent/oauth/chat/submit_tool_outputs"

        /**
         * Header that disables request logging
         */
        const val PRINT_LOG_FALSE = "Print_Log: false"
    }

    /**
     * agent onboarding content auto generate
     */
    @GET("/agent/oauth/builder/content/get")
    suspend fun autoGenerateContent(
        @Header("access_token") access_token: String?,
        @Query("name") name: String?,
        @Query("type") type: Int,
        @Query("description") description: String?
    ): ErrorResult<AutoGenerateContentResponse>

    /**
     * The reply is a map from string keys to booleans, which callers read by key.
     */
    @GET("/agent/oauth/builder/agent/check")
    suspend fun builderAgentCheck(
        @Header("access_token") access_token: String?,
        @Query("id") id: String?,
    ): ErrorResult<Map<String, Boolean>>

    /**
     * The agent, conversation and chat ids go as form fields, and Retrofit leaves any null one out
     * of the form instead of sending it empty.
     */
    @FormUrlEncoded
    @POST("/agent/oauth/chat/cancel")
    suspend fun chatCancel(
        @Header("access_token") access_token: String?,
        @Field("id") agentId: String?,
        @Field("conversationId") conversationId: String?,
        @Field("chatId") chatId: String?
    ): ErrorResult<Any>

    /**
     * 删除智能体对话
     * 注意: agent/oauth/chat/history/delete这个接口接受 form 格式的body，不是json
     */
    @FormUrlEncoded
    @POST("/agent/oauth/chat/history/delete")
    suspend fun chatHistoryDelete(
        @Header("access_token") access_token: String?,
        @Field("id") agentId: String?
    ): ErrorResult<Any>

    /**
     * like is a non-null Int, so it is always sent as its decimal text, while a null id or agentId
     * is dropped from the form.
     */
    @FormUrlEncoded
    @POST("/agent/oauth/chat/history/like/update")
    suspend fun chatHistoryLikeUpdate(
        @Header("access_token") access_token: String?,
        @Field("id") id: String?,
        @Field("agentId") agentId: String?,
        @Field("like") like: Int
    ): ErrorResult<Any>


    @FormUrlEncoded
    @POST("/agent/oauth/chat/history/read/update")
    suspend fun chatHistoryReadUpdate(
        @Header("access_token") access_token: String?,
        @Field("id") agentId: String?,
    ): ErrorResult<Any>

    /**
     * 未读消息的总数
     */
    @GET("/agent/oauth/chat/history/unread")
    suspend fun chatHistoryUnreadTotalCount(
        @Header("access_token") access_token: String?
    ): ErrorResult<Int>

    /**
     * 非流式请求对话，一次返回完整结果
     */
    @POST("agent/oauth/chat")
    suspend fun chatMessagesBlock(
        @Body chatRequestBody: ChatV2Req?,
    ): BlockingResult

    /**
     * The id is a Long here, not a string as in most calls; Retrofit sends it as its decimal text.
     */
    @FormUrlEncoded
    @POST("/agent/oauth/builder/agent/delete")
    suspend fun deleteAgent(
        @Header("access_token") access_token: String?,
        @Field("id") agentId: Long,
    ): ErrorResult<Any>

    /**
     * All ids share one form field, so the caller must pack several ids into a single string.
     */
    @FormUrlEncoded
    @POST("/agent/oauth/install/delete")
    suspend fun deleteInstallAgents(
        @Header("access_token") access_token: String?,
        @Field("ids") ids: String?,
    ): ErrorResult<Any>

    @FormUrlEncoded
    @POST()
    suspend fun feedback(
        @FieldMap map: HashMap<String, String>?,
        @Url url: String? = CozeClient.FEEDBACK_URL + "v4/co-help/accuse/feedback"
    ): ErrorResult<Any>

    /**
     * 获取智能体详情 (创建者使用)
     */
    @GET("/agent/oauth/builder/agent/detail")
    suspend fun getAgentDetail(
        @Header("access_token") access_token: String?,
        @Query("id") id: Long
    ): ErrorResult<AgentDetailResponse>

    /**
     * 获取智能体详情 (使用者使用)
     */
    @GET("/agent/public/detail")
    suspend fun getAgentDetail(
        @Header("access_token") access_token: String?,
        @Query("id") agentId: String?,
        @Query("uid") userId: String?,
    ): ErrorResult<JsonElement>

    /**
     * 根据id查询智能体的 Coze bot 信息
     */
    @GET("/agent/oauth/chat/coze/bot")
    suspend fun getCozeBotDetail(
        @Header("access_token") access_token: String?,
        @Query("id") agentId: String?
    ): ErrorResult<String>

    /**
     * 根据 agentName 和 description 获取智能体简介
     */
    @GET("/agent/oauth/builder/content/getIntroduction")
    suspend fun getIntroduction(
        @Header("access_token") access_token: String?,
        @Query("name") name: String?,
        @Query("description") description: String?
    ): ErrorResult<AutoGenerateContentResponse>

    /**
     * 通过 agentName 获取智能体头像
     */
    @GET("/agent/oauth/builder/content/getPortrait")
    suspend fun getPortrait(
        @Header("access_token") access_token: String?,
        @Query("name") name: String?
    ): ErrorResult<AutoGenerateAvatarResponse>

    /**
     * 获取音色列表
     */
    @GET("/agent/oauth/builder/voices/get")
    suspend fun getVoices(
        @Header("access_token") access_token: String?,
    ): ErrorResult<GetVoicesResponseBean>

    /**
     * Adds the static header from PRINT_LOG_FALSE to every call and returns the raw JsonElement,
     * so the caller reads the reply's fields itself.
     */
    @GET("/agent/oauth/install/agent/check")
    @Headers(PRINT_LOG_FALSE)
    suspend fun installAgentCheck(
        @Header("access_token") access_token: String?,
        @Query("id") agentId: String?
    ): ErrorResult<JsonElement>

    @FormUrlEncoded
    @POST("/agent/oauth/install/submit")
    suspend fun installSubmit(
        @Header("access_token") access_token: String?,
        @Field("id") agentId: String?,
    ): ErrorResult<Any>

    /**
     * Each argument becomes a form field of the same name, and null ones are dropped, so only
     * non-null values are sent. Prompt, plugin, onboarding and voice data travel as strings, so
     * the caller must serialize structured values first.
     */
    @FormUrlEncoded
    @POST("/agent/oauth/builder/agent/publish")
    suspend fun publishAgent(
        @Header("access_token") access_token: String?,
        @Field("id") agentId: Long?,
        @Field("botName") botName: String?,
        @Field("description") description: String?,
        @Field("botIconUrl") botIconUrl: String?,
        @Field("botIconId") botIconId: String?,
        @Field("promptInfo") promptInfo: String?,
        @Field("pluginInfo") pluginInfo: String?,
        @Field("onboardingInfo") onboardingInfo: String?,
        @Field("voiceData") voiceData: String?,
    ): ErrorResult<PublishAgentResponse>

    /**
     * 撤回隐私表单
     */
    @POST("/agent/oauth/install/recall/privacy")
    suspend fun recallPrivacy(): ErrorResult<Any>

    @POST("/agent/oauth/file/upload")
    suspend fun uploadAgentIcon(
        @Header("access_token") access_token: String?,
        @Body requestBody: RequestBody?,
    ): ErrorResult<UploadAgentIconResponse>

}
