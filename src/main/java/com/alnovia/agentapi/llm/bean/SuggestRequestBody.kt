/*
 * Message ID with two integer codes; with no SerializedName, Gson keys match property names.
 */
package com.alnovia.agentapi.llm.bean

data class SuggestRequestBody(
    val messageId: String,
    val type: Int,
    val applicationType: Int
)
