/*
 * Writes a text from a user's description with the on-device streaming model, in one of four
 * writing types, with a length limit and a tone. setUserPrompt assembles the user prompt template
 * from the write type and length type. writeTask splits the description, puts the tone into the
 * template variables and streams the segments through a TextStreamingChain to the listener from
 * BaseHelper.
 */
package com.alnovia.ai.edge.component.combine.write

import androidx.annotation.WorkerThread

import com.alnovia.ai.edge.component.combine.BaseHelper
import com.alnovia.ai.edge.component.combine.TextStreamingChain
import com.alnovia.ai.edge.component.combine.summarize.AgentType
import com.alnovia.ai.edge.component.model.FlymeEdgeStreamingChatModel
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.langchain4j.core.data.document.Document
import com.alnovia.ai.edge.langchain4j.core.data.document.Metadata
import com.alnovia.ai.edge.langchain4j.core.model.input.PromptTemplate

class WriteWithDescriptionHelper : BaseHelper() {
    private val TAG = "WriteWithDescriptionHelper"

    companion object {
        const val ARTICLE_LENGTH_SHORT = 0
        const val ARTICLE_LENGTH_MIDDLE = 1
        const val ARTICLE_LENGTH_LONG = 2

        const val ARTICLE_TONE_FORMAL = "正式"
        const val ARTICLE_TONE_DAILY = "日常"
        const val ARTICLE_TONE_VIVID = "生动"

        const val WRITE_ARTICLE = 0
        const val WRITE_MEETING_AGENDA = 1
        const val WRITE_PLAN = 2
        const val WRITE_SOCIAL_SHARE = 3
    }

    /*
    主控制prompt
     */
    private val SYSTEM_PROMPT_TEMPLETE= PromptTemplate.from("你是一个擅长各类型文本写作的专家，能根据要求中给定的主题，风格，元素，语言等要求，写出对应文章。")

    /*
    用户输入prompt
     */
    fun setUserPrompt(writeType: Int, lengthType: Int): PromptTemplate {
        // The prompt always starts with the {{text}} and {{tone}} placeholders. Only WRITE_ARTICLE
        // adds writing guidance after them. If writeType matches none of the four constants,
        // nothing is appended here, so the template carries no placeholders at all.
        val prefix = "{{text}}\n认真分析以上要求中的各个要点，以{{tone}}的语气"
        val userPromptBuilder = StringBuilder()
        when (writeType) {
            WRITE_ARTICLE -> userPromptBuilder.append(prefix).append("，输出写作内容。在撰写时，请确保内容原创、逻辑清晰、论据充分，并且语言风格符合目标读者的阅读习惯。如果主题涉及专业知识，请准确引用相关数据和资料。")
            WRITE_MEETING_AGENDA,
            WRITE_PLAN,
            WRITE_SOCIAL_SHARE -> userPromptBuilder.append(prefix)
        }
        // ARTICLE_LENGTH_SHORT caps the output at 50 characters and ARTICLE_LENGTH_MIDDLE at 200.
        // ARTICLE_LENGTH_LONG or any other value adds no limit.
        when (lengthType) {
            ARTICLE_LENGTH_SHORT -> {
                userPromptBuilder.append("在输出之前，你需要检查一遍，字数必须在50字以内。")
            }
            ARTICLE_LENGTH_MIDDLE ->
                userPromptBuilder.append("在输出之前，你需要检查一遍，字数必须在200字以内。")
        }
        return PromptTemplate.from(userPromptBuilder.toString())
    }

    /**
     * Unlike translateTask, the work runs on the caller's thread. The lock keeps calls on one
     * instance from overlapping for the whole method.
     */
    @Synchronized
    @WorkerThread
    fun writeTask(str: String, writeType: Int, lengthType: Int, toneType: String) {
        if (str.isEmpty())
            return
        val startTime = System.currentTimeMillis()
        val textSplitter = mSplitter
        // Always the on-device model with vision disabled, so the local splitter is used rather
        // than the remote one.
        val featureStreamingChatModel = FlymeEdgeStreamingChatModel.builder()
            .useVLM(false)
            .llmRuntimeArgs(mLlmRuntimeArgsBundle)
            .build()
        val segments = textSplitter.split(Document(str, Metadata()))
        //2、构建prompt需要的变量
        val variables = HashMap<String, Any>()
        // Supplies the {{tone}} placeholder; toneType is expected to be one of the ARTICLE_TONE
        // constants.
        variables["tone"] = toneType //注入变量
        // Agent type 30 must be present in AGENT_TYPE_MAP, otherwise the non-null assertion
        // throws.
        val textStreamingChain = TextStreamingChain(
            featureStreamingChatModel,
            setUserPrompt(writeType, lengthType),
            SYSTEM_PROMPT_TEMPLETE,
            mFlymeOnResponseListener,
            30,
            AgentType.AGENT_TYPE_MAP[30]!!
            )
        textStreamingChain.request(
            segments,
            variables
            )
        LogUtils.e(TAG, "writeTask spends time = ${(System.currentTimeMillis() - startTime)/1000}秒")
    }
}
