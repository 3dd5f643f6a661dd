/*
 * Gson fills these fields from JSON keys of the same name; questionGuides comes from a nested JSON
 * object of string-to-string pairs.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class AutoGenerateContentDescription(
    @SerializedName("description") val description: String,
    @SerializedName("promptInfo") val promptInfo: String,
    @SerializedName("openingWords") val openingWords: String,
    @SerializedName("questionGuides") val questionGuides: Map<String, String>
)
