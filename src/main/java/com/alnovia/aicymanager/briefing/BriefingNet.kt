/*
 * Fetches briefing content from a remote workflow and turns the model's text output into a
 * BriefingGroup. getWidgetData makes a blocking workflow call through ApiManager, using request
 * info built from the caller's map and a session for widget_id. It returns the parsed group paired
 * with the response value. pollResult asks the injected Api for a task result by tag and token,
 * then decodes the nested JSON in two steps. Both paths strip the raw text with clearFormat before
 * Gson parsing, and they log parse failures instead of throwing, which leaves the group null.
 */
package com.alnovia.aicymanager.briefing

import com.alnovia.agentapi.common.ApiManager
import com.alnovia.agentapi.llm.bean.WorkFlowResult
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.clearFormat
import com.alnovia.aicymanager.lib.getGson
import com.alnovia.aicymanager.net.checkNetCode
import com.alnovia.aicymanager.net.getChatRequestInfo
import com.alnovia.aicymanager.net.getSession

import java.util.HashMap

import kotlin.Pair

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object BriefingNet : KoinComponent {

    /**
     * Koin resolves this lazily on first access, so a module providing Api must be loaded before
     * pollResult runs.
     */
    val api: Api by inject()
    const val POLL_URL = "https://assistant-api.example/c/android/oauth/encryptllm/getTaskResult"
    const val widget_id = "11"

    /**
     * Returns null when the net-code check fails, the code is null, or the code is anything but
     * 200. On 200 it returns a Pair whose first element is null if the output is missing or
     * unparsable, while the second element still carries the response value.
     */
    suspend fun getWidgetData(map: HashMap<String, String>): Pair<BriefingGroup?, String?>? {
        var result: Pair<BriefingGroup?, String?>? = null
        AicyLogger.logi("net getWidgetData")
        val keyword = ""
        val blockingKey = "YOUR_WORKFLOW_KEY"
        val info = getChatRequestInfo(keyword, map)
        val session = getSession(widget_id)
        val delta = ApiManager.workflowsBlock(
            info,
            session,
            blockingKey
        )
        val code = delta?.code
        val value = delta?.value
        // The null test smart-casts code to Int for the when below. A code that passes
        // checkNetCode but is not 200 falls into the empty branch and leaves result null.
        if (checkNetCode(code) && code != null) {
            when (code) {
                200 -> {
                    val outputs = delta?.data?.outputs
                    val blockingResult: String? = outputs?.result
                    AicyLogger.logi("getAction blockingResult:${blockingResult}\n${blockingResult?.replace("\n", "")}")
                    val clearFormat = blockingResult?.let {
                        it.clearFormat()
                    }
                    AicyLogger.logi("getjsondata:$clearFormat")

                    // parse the cleaned model output into a BriefingGroup
                    var beanList: BriefingGroup? = null
                    if (clearFormat != null) {
                        try {
                            beanList = getGson().fromJson(
                                clearFormat,
                                BriefingGroup::class.java
                            )
                        } catch (e: Exception) {
                            AicyLogger.logi(
                                "gson to bean error:" + clearFormat +
                                        " -> " + BriefingGroup::class.java
                                    .toString() + ",error:" + e
                            )
                        }
                    }
                    result = Pair(beanList, value)
                }
                else -> {
                }
            }
        }
        return result
    }

    /**
     * Returns null when the net-code check fails, when requestResult is absent or malformed, or
     * when the output text is not valid BriefingGroup JSON.
     */
    suspend fun pollResult(tag: String, token: String): BriefingGroup? {
        var result: BriefingGroup? = null
        AicyLogger.logi("pollResult:$tag")
        val response = api.pollResult(POLL_URL, tag, token)
        val rcode = response.code
        val msg = response.msg
        AicyLogger.logi("pollResult code:$rcode,$msg")
        if (checkNetCode(rcode)) {
            val gson = response.value
            val requestResult = gson?.requestResult
            var workFlowResult: WorkFlowResult? = null
            if (requestResult != null) {
                try {
                    // requestResult is itself a JSON string, so it is decoded twice: first into
                    // WorkFlowResult here, then its outputs.result text into BriefingGroup below.
                    workFlowResult = getGson().fromJson(requestResult, WorkFlowResult::class.java)
                } catch (e: Exception) {
                    AicyLogger.logi("gson to bean error:" + requestResult +
                            " -> " + WorkFlowResult::class.java
                        .toString() + ",error:" + e
                    )
                }
            }
            val blockingResult = workFlowResult?.data?.outputs?.result
            if (blockingResult != null) {
                // The full text goes through logLarge first; the logi line after it repeats the
                // text and also prints a copy with newlines removed.
                AicyLogger.logLarge(blockingResult)
            }
            AicyLogger.logi("getAction blockingResult:$blockingResult\n${blockingResult?.replace("\n", "")}")
            val clearFormat =
                blockingResult?.let { it.clearFormat() }
            AicyLogger.logi("getjsondata:$clearFormat")

            // parse the cleaned model output into a BriefingGroup
            var res: BriefingGroup? = null
            if (clearFormat != null) {
                try {
                    res = getGson().fromJson(
                        clearFormat,
                        BriefingGroup::class.java
                    )
                } catch (e: Exception) {

                    AicyLogger.logi(
                        "gson to bean error:" + clearFormat +
                                " -> " + BriefingGroup::class.java
                            .toString() + ",error:" + e
                    )
                }
            }
            result = res
        }
        return result
    }
}
