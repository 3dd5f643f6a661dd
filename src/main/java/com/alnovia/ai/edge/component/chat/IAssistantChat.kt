/*
 * Declares a chat service in the langchain4j AI-services style, where each @UserMessage template
 * fills {{userMessage}} from the @V parameter. The @MemoryId overloads keep a separate
 * conversation per id. chat streams through TokenStream, and chatOnBlocking returns the full
 * reply.
 */
package com.alnovia.ai.edge.component.chat

import com.alnovia.ai.edge.langchain4j.main.service.MemoryId
import com.alnovia.ai.edge.langchain4j.main.service.TokenStream
import com.alnovia.ai.edge.langchain4j.main.service.UserMessage
import com.alnovia.ai.edge.langchain4j.main.service.V

interface IAssistantChat {
    @UserMessage("{{userMessage}}")
    fun chat(@V("userMessage") userMessage: String): TokenStream

    @UserMessage("{{userMessage}}")
    fun chat(@V("userMessage") userMessage: String, @MemoryId memoryId: Any): TokenStream

    @UserMessage("{{userMessage}}")
    fun chatOnBlocking(@V("userMessage") userMessage: String): String

    @UserMessage("{{userMessage}}")
    fun chatOnBlocking(@V("userMessage") userMessage: String, @MemoryId memoryId: Any): String
}
