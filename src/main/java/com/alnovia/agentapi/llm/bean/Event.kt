/*
 * SSE event types; Gson reads and writes each constant by its SerializedName value.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

//sse事件
enum class Event(val event: String) {
    @SerializedName("message_end")
    MESSAGE_END("message_end"),

    @SerializedName("message")
    MESSAGE("message"),

    /**
     * Gson maps this constant by agent_message, while its event property holds message.
     */
    @SerializedName("agent_message")
    AGENT_MESSAGE("message"),

    @SerializedName("message_replace")
    MESSAGE_REPLACE("message_replace"),

    @SerializedName("error")
    ERROR("error")

}
