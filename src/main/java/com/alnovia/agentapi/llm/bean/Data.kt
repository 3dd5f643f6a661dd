/*
 * Holds the data part of a workflow run result as Gson reads it: timing, step and token counts,
 * status, IDs and the Outputs object, each mapped from a snake_case JSON key.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class without calling its constructor, so a key missing from the JSON leaves a
 * non-null typed property null.
 */
data class Data(
    /**
     * 请求时间
     */
    @SerializedName("created_at")
    val createdAt: Long,
    /**
     * 总耗时
     */
    @SerializedName("elapsed_time")
    val elapsedTime: Double,
    /**
     * 结束时间
     */
    @SerializedName("finished_at")
    val finishedAt: Long,
    /**
     * 工作流ID
     */
    @SerializedName("id")
    val id: String,
    /**
     * 输出参数
     */
    @SerializedName("outputs")
    val outputs: Outputs,
    /**
     * 状态
     */
    @SerializedName("status")
    val status: String,
    /**
     * 步骤数
     */
    @SerializedName("total_steps")
    val totalSteps: Int,
    /**
     * 总消耗
     */
    @SerializedName("total_tokens")
    val totalTokens: Int,
    /**
     * 工作流 ID
     */
    @SerializedName("workflow_id")
    val workflowId: String
)
