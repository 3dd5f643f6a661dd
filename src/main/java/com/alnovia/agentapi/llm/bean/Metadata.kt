/*
 * Holds one string read from the JSON key moderation_flag.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

data class Metadata(
    @SerializedName("moderation_flag")
    val moderationFlag: String
)
