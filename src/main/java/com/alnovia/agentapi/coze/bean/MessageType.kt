/*
 * Message kinds, each keeping its wire string in type, with @SerializedName letting Gson read and
 * write the same strings for the constants.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

enum class MessageType(val type: String) {
    @SerializedName("verbose")
    VERBOSE("verbose"),

    @SerializedName("answer")
    ANSWER("answer"),

    @SerializedName("follow_up")
    FOLLOW_UP("follow_up"),

    @SerializedName("function_call")
    FUNCTION_CALL("function_call"),

    @SerializedName("tool_response")
    TOOL_RESPONSE("tool_response"),

    @SerializedName("knowledge")
    KNOWLEDGE("knowledge"),
}
