/*
 * Gson fills this data class from a workflow response, matching each property to the JSON key
 * named in its annotation.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves null instead of failing.
 */
data class WorkFlowResult(
    @SerializedName("answer") val answer: String?,
    @SerializedName("value") val value: String?,
    @SerializedName("data") val data: Data?,
    @SerializedName("task_id") val taskId: String?,
    @SerializedName("workflow_run_id") val workflowRunId: String?,
    @SerializedName("code") val code: Int?,
    @SerializedName("msg") val msg: String?,
    @SerializedName("ui") val ui: String?
)
