package com.alnovia.agentapi.common

import com.google.gson.annotations.SerializedName

/**
 * 模型
 */
data class ModelBean(
    @SerializedName("model_id")
    val modelId: String,
    @SerializedName("model_name")
    val modelName: String,
)
