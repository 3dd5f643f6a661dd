/*
 * Builds the request body for a chat call in one of two modes. Each companion factory fills a
 * fresh instance, and the property names themselves supply the snake_case wire keys.
 */
package com.alnovia.agentapi.llm.bean

class ChatRequestBody {
    var inputs: Map<String, String>? = null
    /**
     * query and conversation_id start as an empty string rather than null, so an instance built
     * directly still carries these two keys.
     */
    var query: String? = ""
    var user: String? = null
    var response_mode: String? = null
    var conversation_id: String? = ""
    var type: Int? = null
    var uid: String? = null
    var trace_id: String? = null

    companion object {
        /**
         * Sets response_mode to "blocking" and leaves uid null, because only the streaming factory
         * fills it.
         */
        fun inputBlock(
            input: Map<String, String>?,
            query:String,
            conversationId:String,
            userId:String,
            type: Int,
            trace_id: String
        ): ChatRequestBody {
            val builder = ChatRequestBody()
            builder.inputs = input
            builder.query = query
            builder.user = userId
            builder.response_mode = "blocking"
            builder.conversation_id = conversationId
            builder.type = type
            builder.trace_id = trace_id
            return builder
        }

        /**
         * Same as inputBlock except for response_mode "streaming" and uid.
         */
        fun inputStreaming(
            input: Map<String, String>?,
            query:String,
            conversationId:String,
            userId:String,
            type: Int,
            trace_id: String
        ): ChatRequestBody {
            val builder = ChatRequestBody()
            builder.inputs = input
            builder.query = query
            builder.user = userId
            builder.response_mode = "streaming"
            builder.conversation_id = conversationId
            builder.type = type
            // uid repeats userId, so user and uid always hold the same value in a streaming
            // request.
            builder.uid = userId
            builder.trace_id = trace_id
            return builder
        }
    }
}
