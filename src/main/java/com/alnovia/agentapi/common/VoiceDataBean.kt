/*
 * Gson fills one voice option from JSON keys that differ from the property names, such as style_id
 * into styleId; only languageName may be null.
 */
package com.alnovia.agentapi.common

import com.google.gson.annotations.SerializedName

data class VoiceDataBean(
    /**
     * 语言代码
     */
    @SerializedName("language_code")
    val languageCode: String,

    /**
     * 语言名称
     */
    @SerializedName("language_name")
    val languageName: String?,

    /**
     * 音色名称
     */
    @SerializedName("name")
    val name: String,


    /**
     * 音色 ID
     */
    @SerializedName("style_id")
    val styleId: String,
)
