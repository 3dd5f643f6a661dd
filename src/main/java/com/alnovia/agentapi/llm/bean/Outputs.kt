/*
 * Workflow outputs from the keys API and result; either may be null.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

data class Outputs(
    @SerializedName("API")
    val aPI: String?,
    @SerializedName("result")
    val result: String?
)
