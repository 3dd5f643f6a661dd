/*
 * Checks that SMS messages are classified and parsed along two routes. On a device that runs
 * models, prompts are written into the algorithm pool under chat-smsparse. The echoing chat model
 * then shows which template reached it, so each reply reveals the chosen type and prompt. With the
 * chip model set to another value, parsing goes to the remote provider set on the assistant, which
 * receives a JSON request naming the task.
 */
package com.alnovia.ai.edge

import com.alnovia.ai.edge.component.AIEdge
import com.alnovia.ai.edge.component.config.AIEdgeConfig
import com.alnovia.ai.edge.component.model.LLMProvider
import com.alnovia.ai.edge.component.sms.SmsParserHelper
import com.alnovia.ai.edge.component.sms.SmsType
import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage
import com.alnovia.ai.edge.langchain4j.core.model.chat.ChatLanguageModel
import com.alnovia.ai.edge.langchain4j.core.model.chat.StreamingChatLanguageModel
import com.alnovia.ai.edge.langchain4j.core.model.output.Response
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SmsParserTest : EdgeTestBase() {

    @Test
    fun smsIsClassifiedThenParsedWithItsTypesPrompts() {
        // The chat model is loaded first, so the SMS requests share it: it answers with the prompt.
        init(AIEdgeConfig.Builder().useStreamingChatLanguageModel(true).useSMSChatLanguageModel(true).build())
        // The DOMAIN pair is used to classify and the EXPRESS pair to parse; {{content}} in a user
        // prompt is replaced by the message text.
        for ((key, prompt) in mapOf(SmsType.DOMAIN.system to "判断短信类别", SmsType.DOMAIN.user to "短信：{{content}}",
            SmsType.EXPRESS.system to "提取快递信息", SmsType.EXPRESS.user to "快递短信：{{content}}")) {
            AIEdge.iAlgorithmPool!!.setAlgorithmProperties("chat-smsparse", key, prompt)
        }
        // The message uses full-width digits, yet the expected reply shows ASCII 123456, so the
        // text is normalised before it fills the template.
        val sms = "您的快递已到，取件码１２３４５６"
        assertEquals(SmsType.EXPRESS, SmsParserHelper.getSmsType(sms))
        assertEquals("You said: 快递短信：您的快递已到，取件码123456", SmsParserHelper.parse(sms))
        // A type with no prompts of its own answers with the domain reply; a type whose prompts
        // the service lacks, with nothing.
        assertEquals("You said: 短信：您的验证码是1234", SmsParserHelper.parse("您的验证码是1234"))
        // No HOTEL prompts are written above, so parsing as that type returns an empty string.
        assertEquals("", SmsParserHelper.parse(sms, SmsType.HOTEL))
    }

    @Test
    fun smsGoesToTheCallersRemoteModelWhereTheDeviceRunsNoModel() {
        ShadowBuild.setSystemOnChipModel("other")
        init(AIEdgeConfig.Builder().useEmbeddingModel(true).useSMSChatLanguageModel(true).build())
        AIEdge.assistant.remoteLLMProvider = object : LLMProvider {
            // Echoes the last message after a prefix, so the assertion below sees the exact
            // request body.
            override val completionChatModel = ChatLanguageModel { messages -> Response.from(AiMessage("remote " + messages.last().text())) }
            override val streamingChatModel: StreamingChatLanguageModel? = null
        }
        // smsType is empty and onlyRequestSmsType is false, so the whole parse request goes remote
        // without a separate classification step.
        assertEquals("remote {\"type\":10,\"key\":\"sms_parse\",\"value\":{\"smsContent\":\"取件码123456\",\"smsType\":\"\"," +
            "\"onlyRequestSmsType\":\"false\"},\"appType\":2,\"query\":\"\"}", SmsParserHelper.parse("取件码123456"))
    }
}
