/*
 * Tests the AIEdge assistant: plain chat and generate, answers from an added document, image chat
 * through the vision model, and handing large documents or a fetched config over to
 * caller-supplied remote QA and model providers. ask() picks the plain or the input-map chat
 * overload and waits until the Reply has text or an error. The models used here answer "You said:
 * " plus the prompt they were given, so the assertions show the exact prompt the assistant built.
 * Each test sets up the models it needs with initAll or init first.
 */
package com.alnovia.ai.edge

import android.graphics.Bitmap
import android.net.Uri
import com.alnovia.ai.edge.component.AIEdge
import com.alnovia.ai.edge.component.chat.RecommendQueryCallback
import com.alnovia.ai.edge.component.config.AIEdgeConfig
import com.alnovia.ai.edge.component.config.AssistantConfig
import com.alnovia.ai.edge.component.data.parser.HTMLParser
import com.alnovia.ai.edge.component.flymellm.DocumentQAActuator
import com.alnovia.ai.edge.component.flymellm.FileInfo
import com.alnovia.ai.edge.component.flymellm.LLMConfigFetcher
import com.alnovia.ai.edge.component.model.FlymeEdgeCompletionChatModel
import com.alnovia.ai.edge.component.model.LLMProvider
import com.alnovia.ai.edge.langchain4j.core.model.chat.ChatLanguageModel
import com.alnovia.ai.edge.langchain4j.core.model.chat.StreamingChatLanguageModel
import com.alnovia.ai.edge.component.knowledgebase.constants.OperationStatus
import com.alnovia.ai.edge.component.model.FlymeOnResponseListener
import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage
import com.alnovia.ai.edge.langchain4j.core.data.message.ChatMessage
import com.alnovia.ai.edge.langchain4j.core.data.message.ImageContent
import com.alnovia.ai.edge.langchain4j.core.data.message.UserMessage
import com.alnovia.ai.edge.langchain4j.core.model.output.Response
import com.alnovia.ai.edge.langchain4j.main.data.document.parser.TextDocumentParser
import com.meizu.aiservice.algorithm.chat.LlmRuntimeArgsBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AssistantTest : EdgeTestBase() {

    /**
     * Null inputs select the question-only overload; otherwise the overload that takes inputs and
     * the "default" name is used.
     */
    private fun ask(question: String, inputs: Map<String, Any>? = null): Reply {
        val reply = Reply()
        if (inputs == null) AIEdge.assistant.chat(question, reply) else AIEdge.assistant.chat(inputs, question, "default", reply)
        await { reply.text != null || reply.error != null }
        return reply
    }

    /**
     * Writes the text to a cache file and returns its file Uri for the add-to-chat calls.
     */
    private fun file(name: String, text: String): Uri = Uri.fromFile(File(app.cacheDir, name).apply { writeText(text) })

    @Test
    fun chatAndGenerateStreamTheModelsReply() {
        initAll()
        val reply = ask("hello there")
        assertEquals("You said: hello there", reply.text)
        // The streamed tokens joined together equal the final text.
        assertEquals(reply.text, reply.tokens.toString())
        assertEquals("You said: again", ask("again", mapOf("topic" to "greeting")).text)

        // Without a listener, generate returns the reply directly; with one, it streams into the
        // Reply.
        assertEquals("You said: question", AIEdge.assistant.generate(null, "question"))
        val streamed = Reply()
        AIEdge.assistant.generate(emptyMap(), "question", streamed)
        await { streamed.text != null }
        assertEquals("You said: question", streamed.text)
    }

    @Test
    fun chatAnswersFromTheAddedDocumentOnly() {
        initAll()
        val html = "<html><body><p>The red house stands by the river.</p><p>The blue car is parked in the city.</p></body></html>"
        // Parsing the HTML keeps the two paragraphs, and the document is only used once
        // updateConfig turns RAG on.
        assertEquals(OperationStatus.SUCCESS.code, AIEdge.assistant.addDocumentToChat(file("doc.html", html), HTMLParser()))
        AIEdge.assistant.updateConfig(AssistantConfig.Builder().withRAG(true).build())

        val reply = ask("where is the red house")
        // Both paragraphs end up in one text segment, which comes back as the single match.
        assertEquals("The red house stands by the river.\n\nThe blue car is parked in the city.",
            reply.retrieved!!.single().textSegment().text())
        // The fixed template wraps the retrieved segment and the question, and the model echoes
        // that whole prompt.
        assertEquals("You said: 文档信息：\n${reply.retrieved!![0].textSegment().text()}\n\n" +
            "请根据对上面的文档信息梳理提炼，简明扼要地回答以下问题：\nwhere is the red house", reply.text)

        // Nothing in the document is near the question: the fixed reply stands in for the model's.
        assertEquals("文档中无法检索到相关信息，请提问和文档相关的内容吧。", ask("weather tomorrow in paris").text)
    }

    @Test
    fun chatDescribesTheAddedImage() {
        init(AIEdgeConfig.Builder().useVLMChatLanguageModel(true).build())
        val png = File(app.cacheDir, "photo.png")
        png.outputStream().use { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A text file is rejected with ERROR, while a 3x2 PNG is accepted.
        assertEquals(OperationStatus.ERROR.code, AIEdge.assistant.addImageToChat(file("note.txt", "not an image")))
        assertEquals(OperationStatus.SUCCESS.code, AIEdge.assistant.addImageToChat(Uri.fromFile(png)))
        AIEdge.assistant.updateConfig(AssistantConfig.Builder().withImage(true).llmRuntimeArgsBundle(LlmRuntimeArgsBundle()).build())

        // Image chat prefixes the image's width and height to the echoed question.
        assertEquals("Image 3x2. You said: what is this", ask("what is this").text)
    }

    @Test
    fun imageChatUsesTheVisionModelBesideThePlainChat() {
        // With both a streaming and a vision model enabled, image chat must still reach the vision
        // model.
        init(AIEdgeConfig.Builder().useStreamingChatLanguageModel(true).useVLMChatLanguageModel(true).build())
        val png = File(app.cacheDir, "photo.png")
        png.outputStream().use { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(OperationStatus.SUCCESS.code, AIEdge.assistant.addImageToChat(Uri.fromFile(png)))
        // No runtime args: the builder's default.
        AIEdge.assistant.updateConfig(AssistantConfig.Builder().withImage(true).build())

        assertEquals("Image 3x2. You said: what is this", ask("what is this").text)
    }

    @Test
    fun completionModelGivesNoResponseWhenGenerationFails() {
        initAll()
        // Built with defaults after initAll; generate returns a Response, or null when generation
        // fails.
        val model = FlymeEdgeCompletionChatModel.Builder().build()
        assertEquals("You said: hi", model.generate(mutableListOf<ChatMessage>(UserMessage.from("hi")))!!.content()!!.text())
        // A message with an image only has no text to hand the model, so the conversion throws.
        assertNull(model.generate(mutableListOf<ChatMessage>(UserMessage.from(ImageContent.from("file:///photo.png")))))
    }

    @Test
    fun largeDocumentGoesToTheCallersRemoteQA() {
        initAll()
        // Records the upload and the delete in order, so the test can check both what happened and
        // its sequence.
        val calls = mutableListOf<String>()
        val recommend = object : RecommendQueryCallback {
            override fun onRecommendQuery(queryList: List<String>) {}
        }
        AIEdge.assistant.setRecommendQueryCallback(recommend)
        // A 10001-character text file is handed to this actuator. upLoadFile must fill in
        // remotePath and dialogueId, which the assistant later passes back to documentQaStreaming
        // and deleteDocument.
        AIEdge.assistant.remoteQADocumentActuator = object : DocumentQAActuator {
            override fun upLoadFile(fileInfo: FileInfo, callback: RecommendQueryCallback): Boolean {
                assertSame(recommend, callback)
                fileInfo.remotePath = "remote/" + fileInfo.fileName
                fileInfo.dialogueId = "d1"
                calls += "upload ${fileInfo.size}"
                return true
            }

            override fun documentQaStreaming(path: String, dialogueId: String, query: String, flymeOnResponseListener: FlymeOnResponseListener) {
                // The answer arrives through onComplete alone, with no streamed tokens before it.
                flymeOnResponseListener.onComplete(Response.from(AiMessage("$path $dialogueId: $query")))
            }

            override fun deleteDocument(path: String, dialogueId: String): Boolean {
                calls += "delete $path $dialogueId"
                return true
            }
        }
        assertEquals(OperationStatus.SUCCESS.code, AIEdge.assistant.addDocumentToChat(file("big.txt", "a".repeat(10001)), TextDocumentParser()))
        assertEquals("remote/big.txt d1: what is in it", ask("what is in it").text)
        // The remote delete may happen after clearFile returns, so waitFor polls until both calls
        // are logged.
        AIEdge.assistant.clearFile()
        waitFor { calls.size == 2 }
        assertEquals(listOf("upload 10001", "delete remote/big.txt d1"), calls)
    }

    @Test
    fun fetchedConfigTurnsTheChatToTheCallersRemoteModel() {
        initAll()
        // Both remote models reply with "remote " plus the text of the last message, which exposes
        // the prompt they were sent.
        AIEdge.assistant.remoteLLMProvider = object : LLMProvider {
            override val completionChatModel = ChatLanguageModel { messages -> Response.from(AiMessage("remote " + messages.last().text())) }
            override val streamingChatModel = StreamingChatLanguageModel { messages, handler ->
                handler.onComplete(Response.from(AiMessage("remote " + messages.last().text())))
            }
        }
        // The fetcher echoes the values it was given and turns on useRemoteLLM; updateConfig with
        // token, app id, app type and key is what triggers the fetch.
        AIEdge.assistant.setLLMConfigFetcher(object : LLMConfigFetcher {
            override fun getLLMConfig(accessToken: String, appId: Int, appType: Int, secretKey: String?) =
                AssistantConfig.Builder().accessToken(accessToken).appId(appId).appType(appType).secretKey(secretKey).useRemoteLLM(true).build()
        })
        AIEdge.assistant.updateConfig(AssistantConfig.Builder().accessToken("token").appId(7).appType(1).secretKey("key").build())

        // The remote model receives JSON with type set to the app id (7), the secret key, the
        // inputs, an appType and the query: generate sends appType 2 with an empty query, while
        // chat sends 1 with "weather".
        val json = "{\"type\":7,\"key\":\"key\",\"value\":{\"city\":\"Paris\"},\"appType\":%d,\"query\":\"%s\"}"
        // Polls because the fetched config only takes effect after the fetch has completed.
        waitFor { AIEdge.assistant.generate(mapOf("city" to "Paris"), null) == "remote " + json.format(2, "") }
        assertEquals("remote " + json.format(1, "weather"), ask("weather", mapOf("city" to "Paris")).text)
    }
}
