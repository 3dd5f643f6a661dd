/*
 * Checks the text helpers built on BaseHelper, each of which wraps its input in a prompt and
 * streams back the chat model's reply. The on-device chat model answers with "You said: " followed
 * by the prompt, so the assertions show which template was used and what input it carried. replies
 * attaches a listener, runs the task and waits on worker threads for the expected number of
 * completions. Further tests cover how summarising splits long text into rounds, how translation
 * picks its target language, and when LLMRouter hands work to the caller's remote provider.
 */
package com.alnovia.ai.edge

import com.alnovia.ai.edge.component.AIEdge
import com.alnovia.ai.edge.component.combine.BaseHelper
import com.alnovia.ai.edge.component.combine.SourceType
import com.alnovia.ai.edge.component.combine.composition.TextCompositionHelper
import com.alnovia.ai.edge.component.combine.continueWrite.ContinueWriteHelper
import com.alnovia.ai.edge.component.combine.polish.PolishHelper
import com.alnovia.ai.edge.component.combine.recorrect.RecorrectHelper
import com.alnovia.ai.edge.component.combine.replyMessage.ReplyMessageHelper
import com.alnovia.ai.edge.component.combine.summarize.SummarizeHelper
import com.alnovia.ai.edge.component.combine.translate.TranslateHelper
import com.alnovia.ai.edge.component.combine.write.WriteWithDescriptionHelper
import com.alnovia.ai.edge.component.config.AIEdgeConfig
import com.alnovia.ai.edge.component.data.splitter.SplitterConfig
import com.alnovia.ai.edge.component.flymellm.LLMRouter
import com.alnovia.ai.edge.component.model.AIEdgeLLMProvider
import com.alnovia.ai.edge.component.model.FlymeOnResponseListener
import com.alnovia.ai.edge.component.model.LLMProvider
import com.alnovia.ai.edge.langchain4j.core.model.chat.ChatLanguageModel
import com.alnovia.ai.edge.langchain4j.core.model.chat.StreamingChatLanguageModel
import com.meizu.aiservice.algorithm.chat.LlmRuntimeArgsBundle
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage
import com.alnovia.ai.edge.langchain4j.core.model.output.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TextHelpersTest : EdgeTestBase() {

    /** The replies that a helper's task streams back, one per request to the model. */
    private fun <T : BaseHelper> replies(helper: T, count: Int = 1, task: T.() -> Unit): List<String> {
        // Synchronized because onComplete and onError can run on library worker threads while the
        // test thread reads the size.
        val replies = Collections.synchronizedList(mutableListOf<String>())
        helper.setFlymeOnResponseListener(object : FlymeOnResponseListener {
            override fun onNext(token: String) {}
            // Errors are stored as replies, so a failure ends the wait and shows up in the
            // assertion instead of timing out.
            override fun onError(error: Throwable) { replies += "error $error" }
            override fun onComplete(response: Response<AiMessage>) { replies += response.content().text() }
        })
        helper.task()
        // The list is returned as soon as count entries exist; this matters for tasks that make
        // several model requests.
        waitFor { replies.size >= count }
        return replies
    }

    private val text = "The red house stands by the river and the blue car is parked in the city centre today."

    /**
     * Completes at once with the text of every message joined, so a test sees exactly what was
     * sent remotely; it offers no completion model.
     */
    private val remote = object : LLMProvider {
        override val completionChatModel: ChatLanguageModel? = null
        override val streamingChatModel = StreamingChatLanguageModel { messages, handler ->
            handler.onComplete(Response.from(AiMessage("remote " + messages.joinToString { it.text() })))
        }
    }

    @Test
    fun eachHelperStreamsTheModelsReplyToItsPrompt() {
        init(AIEdgeConfig.Builder().useStreamingChatLanguageModel(true).build())
        assertEquals(listOf("You said: $text\n对以上内容分点简要概括。"),
            replies(SummarizeHelper()) { startSummarizeTask(SourceType.TEXT, text) })
        val json = replies(SummarizeHelper()) { startSummarizeToJsonTask(SourceType.TEXT, text) }.single()
        // The doubled prefix shows that the summary field holds an echo of a prompt that itself
        // contained the first echo.
        assertTrue(json, json.startsWith("{\n\"summary\": \"You said: You said: $text\\n") && json.contains("\"todo\":[\n{"))
        assertEquals(listOf("You said: 需要回复的文本：\n$text"), replies(ReplyMessageHelper()) { replyTask(text, app) })
        for ((ending, reply) in listOf(
            "只需要输出优化后的文本：\n$text" to replies(PolishHelper()) { polishTask(text) },
            "需要续写的文本：\n$text" to replies(ContinueWriteHelper()) { continueWriteTask(text) },
            "需要纠错的文本：\n$text" to replies(RecorrectHelper()) { recorrectTask(text) },
            "字数必须在50字以内。" to replies(WriteWithDescriptionHelper()) {
                writeTask(text, WriteWithDescriptionHelper.WRITE_ARTICLE, WriteWithDescriptionHelper.ARTICLE_LENGTH_SHORT, "正式")
            },
        )) {
            // These helpers end their prompt with either the text or a fixed instruction, so only
            // the ending is checked.
            assertTrue(reply.single(), reply.single().startsWith("You said: ") && reply.single().endsWith(ending))
        }
        val composed = replies(TextCompositionHelper()) { compositionTask(text) }.single()
        assertTrue(composed, composed.startsWith("You said: 需要做到如下要求：\n•排版布局"))
    }

    @Test
    fun summarizeAnswersShortTextItselfAndLongTextInTwoRounds() {
        init(AIEdgeConfig.Builder().useStreamingChatLanguageModel(true).build())
        // The reply has no echo prefix, so text this short is answered with a fixed message and
        // never reaches the model.
        assertEquals(listOf("为了更好地完成您的请求，请您提供文章的具体内容或链接。这样我才能根据实际的文章内容提炼核心观点并生成相应的总结。" +
            "如果可以的话，请分享相关材料，谢谢！如果没有特定的文章，也请至少描述一下文章的主题及主要讨论点，以便我能更准确地帮助到您。"),
            replies(SummarizeHelper()) { startSummarizeTask(SourceType.TEXT, "太短了，不到五十个字。") })

        // Text of 1000 characters or more in several chunks: each chunk is summarised in one
        // sentence, then those summaries, split again, in points.
        val helper = SummarizeHelper().apply { setSplitterConfig(SplitterConfig.Builder().type(3).chunkSize(600).build()) }
        // One copy of the sentence is 44 characters, so 25 copies make 1100 characters; this
        // crosses the 1000 threshold, and the type 3 splitter with size 600 cuts the text into two
        // chunks.
        val summaries = replies(helper) { startSummarizeTask(SourceType.TEXT, "The quick brown fox jumps over the lazy dog。".repeat(25)) }
        // The text appears twice, once per chunk, in the first-round one-sentence requests.
        assertEquals(2, summaries.joinToString().split("You said: The quick").size - 1)
        assertEquals(2, summaries.joinToString().split("对以上内容用一句话进行简要概括。").size - 1)
        for (summary in summaries) {
            // Every reply ends with the points instruction and contains the first-round echoes,
            // which shows that the one-sentence summaries were fed into the second round.
            assertTrue(summary, summary.startsWith("You said: ") && summary.endsWith("请用简洁明了的语言，分点总结以上内容，输出要求：\n1.不准用数字标记分点。\n2.不准出现强调符*"))
        }
    }

    @Test
    fun translateChoosesTheLanguageByTheShareOfChinese() {
        init(AIEdgeConfig.Builder().useStreamingChatLanguageModel(true).build())
        val toChinese = "You said: 精读以下文本，按照中文的语法逻辑，翻译成中文，要求内容准确，通顺，不得篡改原文意思\n"
        val toEnglish = "You said: 精读以下文本，按照英文的语法逻辑，翻译成英文，要求内容准确，通顺，不得篡改原文意思\n"
        // Text with no Chinese is translated into Chinese.
        assertEquals(listOf(toChinese + text), replies(TranslateHelper()) { translateTask(text) })
        // Here 2 of 4 characters are Chinese, which selects English, while 2 of 5 in the next call
        // does not.
        assertEquals(listOf(toEnglish + "你好ab"), replies(TranslateHelper()) { translateTask("你好ab") })
        assertEquals(listOf(toChinese + "你好abc"), replies(TranslateHelper()) { translateTask("你好abc") })
    }

    @Test
    fun routerChoosesTheCallersRemoteModelOnlyWhenTheEdgeOneCannotServe() {
        val args = LlmRuntimeArgsBundle()
        init(AIEdgeConfig.Builder().useStreamingChatLanguageModel(true).build())
        // The text is over 20000 characters, but no remote provider is set yet, so the edge model
        // is kept.
        assertTrue(LLMRouter.getLLMForRefine("x".repeat(20001), args) is AIEdgeLLMProvider)
        AIEdge.assistant.remoteLLMProvider = remote
        // 20000 characters is still within the edge model's limit; only 20001 goes remote.
        assertTrue(LLMRouter.getLLMForRefine("x".repeat(20000), args) is AIEdgeLLMProvider)
        assertSame(remote, LLMRouter.getLLMForRefine("x".repeat(20001), args))
        // With no active network, the remote provider is skipped even for long text.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertTrue(LLMRouter.getLLMForRefine("x".repeat(20001), args) is AIEdgeLLMProvider)

        // With no model on the device every length goes remote, as the type and agent of the
        // task with the text of each chunk.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        // This init loads no chat model, so the remote provider set next handles text of any
        // length.
        init(AIEdgeConfig.Builder().useEmbeddingModel(true).build())
        AIEdge.assistant.remoteLLMProvider = remote
        // The remote model receives a JSON request with the polish task type and the text as its
        // query.
        assertEquals(listOf("remote {\"type\":25,\"key\":\"polish\",\"value\":{\"query\":\"$text\"},\"appType\":2,\"query\":\"\"}"),
            replies(PolishHelper()) { polishTask(text) })
    }
}
