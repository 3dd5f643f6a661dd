/*
 * Holds the decoded reply of a blocking call: Gson maps each JSON key named in @SerializedName
 * onto a mutable nullable property, so any key absent from the payload simply leaves its property
 * null.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

class BlockingResult  {
    @SerializedName("event")
    var event: String? = null

    @SerializedName("code")
    var code: String? = null

    @SerializedName("params")
    var params: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("task_id")
    var taskId: String? = null

    @SerializedName("id")
    var id: String? = null

    /**
     * Typed Any? so Gson keeps whatever JSON type arrives here, such as a string, a number (as
     * Double) or a nested object (as a map), instead of failing on a type mismatch.
     */
    @SerializedName("trace_id")
    var traceId: Any? = null

    @SerializedName("uid")
    var uid: Any? = null

    @SerializedName("answer")
    var answer: String? = null

    @SerializedName("conversation_id")
    var conversationId: String? = null

    @SerializedName("metadata")
    var metadata: MetadataDTO? = null

    @SerializedName("created_at")
    var createdAt: Int? = null

    /**
     * Has no properties, so Gson builds an empty instance and drops every key inside "metadata".
     */
    class MetadataDTO
}
