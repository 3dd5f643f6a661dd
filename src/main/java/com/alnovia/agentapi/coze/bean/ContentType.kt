/*
 * Content kinds: Gson maps each wire string through @SerializedName, and type holds the same
 * string.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

enum class ContentType(val type: String) {
    @SerializedName("text")
    TEXT("text"),

    @SerializedName("card")
    CARD("card"),

    @SerializedName("object_string")
    OBJECT_STRING("object_string")
}
