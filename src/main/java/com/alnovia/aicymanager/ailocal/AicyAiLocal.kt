/*
 * Provides an on-device chat backend behind IAi that starts the AIEdge SDK lazily and shuts it
 * down after idle time. A chat call first cancels any pending release job and runs initSdk when
 * isAiReady is false. It then clears the assistant memory and generates a reply, returning null
 * when initialization or generation fails. initSdk turns the SDK's init callbacks into a suspend
 * call and, once the chat algorithm is up, installs a system prompt through updateAgentConfig.
 * After each request that gets past initialization, timerRelease schedules release on a background
 * coroutine, so the model stays loaded only while requests keep arriving.
 */
package com.alnovia.aicymanager.ailocal

import android.content.Context
import com.alnovia.ai.edge.component.AIEdge
import com.alnovia.ai.edge.component.config.AIEdgeConfig
import com.alnovia.ai.edge.component.config.AssistantConfig
import com.alnovia.aicymanager.ai.IAi
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.resumeWithCheck
import com.meizu.aiservice.algorithm.chat.LlmRuntimeArgsBundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Koin supplies the Context lazily on first access inside initSdk, so Koin must be started before
 * chat is first called.
 */
object AicyAiLocal : KoinComponent, IAi {

    /**
     * Set only from the result of initSdk in chat and cleared by release; chat reads it to decide
     * whether initialization is needed.
     */
    var isAiReady = false

    val context by inject<Context>()

    const val TAG = "ailocal"

    /**
     * Yields true only when the SDK reports success for the chat algorithm and the prompt update
     * does not throw.
     */
    private suspend fun initSdk() : Boolean{
        return try {

            val ret = suspendCancellableCoroutine<Boolean> {
                con ->
                val aiEdgeConfig = AIEdgeConfig.Builder()
                    .useStreamingChatLanguageModel(true)
                    .build()

                AIEdge.init(
                    context,
                    aiEdgeConfig,
                    object : AIEdge.OnInitListener{
                        override fun onError(
                            errorCode: Int,
                            errorMsg: String?,
                            algorithmList: List<String>?
                        ) {
                            AicyLogger.logi("init error:$errorCode,$errorMsg", TAG)
                            // Errors are acted on only when the chat algorithm is among those
                            // listed; other algorithm failures are just logged.
                            if (algorithmList?.contains("chat") == true){
                                con.resumeWithCheck(Result.failure(RuntimeException("init chat error ")))
                            }
                        }

                        override fun onSuccess(algorithmList: List<String>?) {
                            AicyLogger.logi("init success", TAG)
                            if (algorithmList?.contains("chat") == true){
                                try {
                                    // The system prompt asks for a JSON object with tips, action
                                    // and title fields; installing it before resuming means the
                                    // first generate call already uses it.
                                    updateAgentConfig("""
                你是一名陪伴专家，你将根据客户提供的数据信息，给客户提供积极向上的情绪价值，如鼓励，赞美，安慰，共情等
                # 输入:
                时间信息（24小时制）
                数据信息
                     
                # 输出
                {
                 "tips": 根据数据信息对客户进行正向情绪提供，泛化性的描述即可，文字里禁止包含精确的数字信息，25个字以内。
                 "action":根据数据信息,衍生出用户感兴趣的问题，内容需要足够泛化，吸引人点击，并能直接在网上搜索到答案，7个字以内。
                 "title":简单总结tips信息，10个字以内。
                }
                
                # 示例:
                时间信息:2025.3.25 19:00,
                数据信息:今天做了番茄炒蛋
                
                ## 输出:
                {
                 "tips": "美味的食物会带来一整天的好心情，继续保持哟~",
                 "action":"青椒肉丝的做法",
                 "title":"今日"
                }
                
                # 注意
                1,一步步思考，注意细节，但禁止输出思考过程，禁止输出解析过程等
                2,严格按照输出能被代码解析的json，不用其他描述性词汇,格式化符号
                
            """)
                                    con.resumeWithCheck(Result.success(true))
                                }catch (e : java.lang.Exception){
                                    con.resumeWithCheck(Result.failure(e))
                                }
                            }

                        }

                    })
            }

            ret


        }catch (e : java.lang.Exception){
            AicyLogger.loge("init error:$e", TAG)
            false
        }

    }

    /**
     * Holds the latest idle-release coroutine so chat can cancel it; each timerRelease call
     * replaces it.
     */
    var releaseJob : Job? = null

    fun release() {
        AicyLogger.logi("release")
        // runCatching swallows any exception from AIEdge.release, in which case isAiReady stays
        // true.
        kotlin.runCatching {
            if (isAiReady){
                AIEdge.release()
                isAiReady = false
                AicyLogger.logi("release over")
            }
        }
    }

    // Frees the on-device model after the given idle time.
    private fun timerRelease(timeout : Long = 1000L * 60L){
        AicyLogger.logi("ready to release:$timeout")
        // GlobalScope ties the job to no lifecycle, so only the cancel in chat stops it early.
        releaseJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                // The default is 1000 * 60 = 60000 ms, one minute; a cancel from chat interrupts
                // the delay, and the catch logs it instead of releasing.
                delay(timeout)
                release()
            }catch (e : java.lang.Exception){
                AicyLogger.loge("timerRelease:$e", TAG)
            }
        }
    }

    fun updateAgentConfig(prompt: String) {
        val assistantConfig = AssistantConfig.Builder()
            .systemMessage(prompt.trimIndent())
            .llmRuntimeArgsBundle(
                LlmRuntimeArgsBundle().setTemperature(0.1f)
            )
            .build()
        // Needs AIEdge already initialized, which is why initSdk calls this from the success
        // callback.
        AIEdge.assistant.updateConfig(assistantConfig)
    }



    override suspend fun chat(text: String): String? {
        AicyLogger.logi("ailocal request:$text,isReady:$isAiReady", TAG)
        // Cancelling first stops a pending timer from releasing the SDK while this request is
        // using it.
        if (releaseJob?.isActive == true){
            AicyLogger.logi("cancel realease job ", TAG)
            releaseJob?.cancel()
        }
        if (!isAiReady) {
            AicyLogger.logi("ailocal not ready start init", TAG)
            isAiReady = initSdk()
        }
        if (!isAiReady){
            AicyLogger.logi("init fail isReady:$isAiReady", TAG)
            return null
        }
        // Clearing memory makes every request independent of earlier conversations.
        AIEdge.assistant.clearMemory()
        // Any exception from generate becomes null instead of propagating to the caller.
        val ret = kotlin.runCatching {  AIEdge.assistant.generate(null, text)}.getOrElse {
            null
        }
        // Scheduled even when generate failed, so an idle SDK is still freed after the timeout.
        timerRelease()
        return ret
    }
}
