/*
 * Response payload whose only field is the image_urls string list.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class FunctionCallResposeData (
    @SerializedName("image_urls")
    val imageUrls : List<String>
)
