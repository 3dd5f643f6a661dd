/*
 * Token counts, prices and latency for a request, as Gson reads them. Prices and unit prices
 * arrive as strings, while token counts are Int and latency is Double, so any arithmetic on prices
 * needs parsing first.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

/**
 * totalTokens comes from the JSON rather than being computed here, so nothing checks it against
 * promptTokens plus completionTokens.
 */
data class Usage(
    @SerializedName("completion_price")
    val completionPrice: String,
    @SerializedName("completion_price_unit")
    val completionPriceUnit: String,
    @SerializedName("completion_tokens")
    val completionTokens: Int,
    @SerializedName("completion_unit_price")
    val completionUnitPrice: String,
    @SerializedName("currency")
    val currency: String,
    /**
     * 请求时间
     * */
    @SerializedName("latency")
    val latency: Double,
    @SerializedName("prompt_price")
    val promptPrice: String,
    @SerializedName("prompt_price_unit")
    val promptPriceUnit: String,
    @SerializedName("prompt_tokens")
    val promptTokens: Int,
    /**
     * 提示词消耗价格
     * */
    @SerializedName("prompt_unit_price")
    val promptUnitPrice: String,
    @SerializedName("total_price")
    val totalPrice: String,
    /**
     * 消耗token
     * */
    @SerializedName("total_tokens")
    val totalTokens: Int
)
