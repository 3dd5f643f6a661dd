/*
 * Builds the request body for a completion call. It has only inputs, query, user and
 * response_mode; unlike the chat body, there is no conversation, type, uid or trace field.
 */
package com.alnovia.agentapi.llm.bean

import java.util.HashMap

class CompletionRequestBody {
    var inputs: HashMap<String, String>? = null
    var query: String? = ""
    var user: String? = null
    var response_mode: String? = null

    companion object {
        /**
         * Needs a non-null HashMap for input. It sets response_mode to "blocking", and the same
         * map object is stored, not a copy.
         */
        fun inputBlock(
            input: HashMap<String, String>,
            query:String,
            userId:String,
        ): CompletionRequestBody {
            val builder = CompletionRequestBody()
            builder.inputs = input
            builder.query = query
            builder.user = userId
            builder.response_mode = "blocking"
            return builder

        }

        /**
         * Matches inputBlock in every field except response_mode, which is set to "streaming".
         */
        fun inputStreaming(
            input: HashMap<String, String>,
            query:String,
            userId:String,
        ): CompletionRequestBody {
            val builder = CompletionRequestBody()
            builder.inputs = input
            builder.query = query
            builder.user = userId
            builder.response_mode = "streaming"
            return builder
        }
    }
}
