/*
 * Wraps the nested "description" object, which Gson parses into AutoGenerateContentDescription.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class AutoGenerateContentResponse(
    @SerializedName("description") val description: AutoGenerateContentDescription
)
