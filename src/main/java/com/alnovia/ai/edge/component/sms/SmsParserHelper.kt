/*
 * Turns an SMS text into a model-generated parse result, either through a remote assistant or
 * through the on-device chat model. The one-argument parse first asks for the message's domain and
 * maps that answer to a SmsType by keyword. It then parses again with that type's prompts, while
 * getSmsType runs only the domain step. Every call sets the shared AIEdge.assistant config
 * immediately before generate.
 */
package com.alnovia.ai.edge.component.sms

import com.alnovia.ai.edge.component.AIEdge
import com.alnovia.ai.edge.component.auth.AuthenticatorHelper
import com.alnovia.ai.edge.component.combine.summarize.AgentType
import com.alnovia.ai.edge.component.config.AssistantConfig
import com.alnovia.ai.edge.component.flymellm.LLMRouter
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.langchain4j.core.model.input.PromptTemplate
import kotlin.jvm.JvmStatic

/**
 * 短信解析工具类
 */
object SmsParserHelper {

    const val TAG = "SmsParserHelper"

    /**
     * In the remote case this makes a single call with no type, so no category keywords are sent.
     * In the local case a domain call comes first. When the recognised type has empty prompt keys
     * (HARASS, FRAUD, CAPTCHA, OTHER), the domain answer itself is returned. Otherwise the message
     * is parsed again with that type.
     */
    @JvmStatic
    fun parse(smsMessage: String): String? {
        val startTime = System.currentTimeMillis()
        LogUtils.d(TAG, "###parse()-start. smsMessage = $smsMessage")
        val result =
            if (LLMRouter.shouldUseRemoteLLM()) {
                parse(smsMessage, null)
            } else {
                val smsTypeResult = parse(smsMessage, SmsType.DOMAIN)
                val smsType = SmsType.getSmsType(smsTypeResult)
                // `== true` keeps a null type out of this branch, so an answer with no matching
                // keyword goes on to parse(smsMessage, null), which returns "" locally.
                if (smsType?.system?.isEmpty() == true) {
                    smsTypeResult
                } else {
                    parse(smsMessage, smsType)
                }
            }
        val costTime = System.currentTimeMillis() - startTime
        LogUtils.w(TAG, "###parse()-finish. Cost-Time = $costTime ms, $result")
        return result
    }

    /**
     * 短信根据type对自己解析，返回解析结果
     */
    @JvmStatic
    fun parse(smsMessage: String, smsType: SmsType?): String? {
        // Makes one generate call for the given type. An empty string means the call was refused
        // before generation (not ready, unsupported or null type, missing prompts). null means an
        // exception was caught, because result is only assigned by the last step of each branch.
        val startTime = System.currentTimeMillis()
        LogUtils.d(TAG, "###parse() begin. smsType = $smsType, smsMessage = $smsMessage")
        var result: String? = null
        try {
            if (LLMRouter.shouldUseRemoteLLM()) {
                // The remote config carries a token from AuthenticatorHelper and a secret key
                // looked up in AGENT_TYPE_MAP under 10, the same number passed as appId.
                val remoteConfig = AssistantConfig.Builder()
                    .accessToken(AuthenticatorHelper.getToken(null))
                    .appType(2)
                    .appId(10)
                    .secretKey(AgentType.AGENT_TYPE_MAP[10])
                    .useRemoteLLM(true)
                    .build()
                // The assistant is shared, so its config has to be updated right before generate
                // for this call to run with the remote settings.
                AIEdge.assistant.updateConfig(remoteConfig)
                // 领域识别时不携带类别关键词
                val smsTypeBuilder = StringBuilder()
                // Keywords are joined with no separator, so TRAIN gives "火车高铁动车". A null type
                // leaves the builder empty.
                smsType?.value?.forEach { smsTypeBuilder.append(it) }
                // For DOMAIN the builder is emptied, so domain recognition sends no keywords and
                // sets onlyRequestSmsType to "true".
                if (smsType == SmsType.DOMAIN) {
                    smsTypeBuilder.clear()
                }
                // The remote call passes a variable map and a null user message, the reverse of
                // the local call below.
                result = AIEdge.assistant.generate(
                    mapOf(
                        "smsContent" to smsMessage,
                        "smsType" to smsTypeBuilder,
                        "onlyRequestSmsType" to if (smsType == SmsType.DOMAIN) "true" else "false"
                    ), null
                )
            } else {
                // The local path needs both AIEdge.isLLMReady() and the useSMSChatLanguageModel
                // flag, and a null config counts as false.
                if (!isInitSuccess()) {
                    LogUtils.e(
                        TAG, "parse: SMS is not initialized. AIEdge.isLLMReady() = " + AIEdge.isLLMReady()
                                + ", useSMSChatLanguageModel = " + AIEdge.config?.useSMSChatLanguageModel
                    )
                    return ""
                }
                // 1.对消息进行全半角转换, 输入的短信做下全半角转换
                val smsMessageFormat = convertFullWidthToHalfWidth(smsMessage)

                // 2.获取系统prompt和用户prompt
                val systemMessage: String?
                val userPromptTemplate: String?
                when (smsType) {
                    // Each supported type reads its own system and user prompt from the pool,
                    // using the key strings stored in SmsType.
                    SmsType.DOMAIN -> {
                        systemMessage = getAlgorithmProperties(SmsType.DOMAIN.system)
                        userPromptTemplate = getAlgorithmProperties(SmsType.DOMAIN.user)
                    }
                    SmsType.HOTEL -> {
                        systemMessage = getAlgorithmProperties(SmsType.HOTEL.system)
                        userPromptTemplate = getAlgorithmProperties(SmsType.HOTEL.user)
                    }
                    SmsType.TRAIN -> {
                        systemMessage = getAlgorithmProperties(SmsType.TRAIN.system)
                        userPromptTemplate = getAlgorithmProperties(SmsType.TRAIN.user)
                    }
                    SmsType.FLIGHT -> {
                        systemMessage = getAlgorithmProperties(SmsType.FLIGHT.system)
                        userPromptTemplate = getAlgorithmProperties(SmsType.FLIGHT.user)
                    }
                    SmsType.BILL_WATER -> {
                        systemMessage = getAlgorithmProperties(SmsType.BILL_WATER.system)
                        userPromptTemplate = getAlgorithmProperties(SmsType.BILL_WATER.user)
                    }
                    SmsType.BILL_GAS -> {
                        systemMessage = getAlgorithmProperties(SmsType.BILL_GAS.system)
                        userPromptTemplate = getAlgorithmProperties(SmsType.BILL_GAS.user)
                    }
                    SmsType.BILL_POWER -> {
                        systemMessage = getAlgorithmProperties(SmsType.BILL_POWER.system)
                        userPromptTemplate = getAlgorithmProperties(SmsType.BILL_POWER.user)
                    }
                    SmsType.EXPRESS -> {
                        systemMessage = getAlgorithmProperties(SmsType.EXPRESS.system)
                        userPromptTemplate = getAlgorithmProperties(SmsType.EXPRESS.user)
                    }
                    SmsType.BANK -> {
                        systemMessage = getAlgorithmProperties(SmsType.BANK.system)
                        userPromptTemplate = getAlgorithmProperties(SmsType.BANK.user)
                    }
                    SmsType.OPERATOR -> {
                        systemMessage = getAlgorithmProperties(SmsType.OPERATOR.system)
                        userPromptTemplate = getAlgorithmProperties(SmsType.OPERATOR.user)
                    }
                    // Types whose prompt keys are empty are refused with an empty string, and so
                    // is a null type below.
                    SmsType.HARASS -> {
                        LogUtils.e(TAG, "parse(). SmsType.HARASS is not supported.")
                        return ""
                    }
                    SmsType.FRAUD -> {
                        LogUtils.e(TAG, "parse(). SmsType.FRAUD is not supported.")
                        return ""
                    }
                    SmsType.CAPTCHA -> {
                        LogUtils.e(TAG, "parse(). SmsType.CAPTCHA is not supported.")
                        return ""
                    }
                    SmsType.OTHER -> {
                        LogUtils.e(TAG, "parse(). SmsType.OTHER is not supported.")
                        return ""
                    }
                    null -> {
                        LogUtils.e(TAG, "parse(). smsType is null.")
                        return ""
                    }
                }

                // 3.对空进行容错
                if (systemMessage.isNullOrEmpty() || userPromptTemplate.isNullOrEmpty()) {
                    // A null or empty prompt, for example after getAlgorithmProperties caught an
                    // exception, stops the parse with an empty string.
                    LogUtils.e(
                        TAG, "parse(). systemMessage = " + systemMessage
                                + ", userMessage = " + userPromptTemplate
                    )
                    return ""
                }

                // 4.用模板生成 userMessage，变量 content 为转换后的短信
                val messageTemplate = PromptTemplate.from(userPromptTemplate!!)
                val variables = hashMapOf<String, Any>()
                // The template's content variable gets the converted message, not the raw one.
                variables["content"] = smsMessageFormat
                val userMessage = messageTemplate.apply(variables).text()

                // 5.将 systemMessage 配置到配置中
                val config =
                    AssistantConfig.Builder().systemMessage(systemMessage).appType(2).useRemoteLLM(false).build()
                // Only the system prompt, the app type and the local flag are set here, just
                // before generate, so each local call runs with its own system prompt.
                AIEdge.assistant.updateConfig(config)

                // 6.落地生成总接口进行输入短信的解析，输入参数为 userMessage
                result = AIEdge.assistant.generate(null, userMessage)
            }
        } catch (e: Exception) {
            // Any exception from the config, the prompts or generate ends here, and result stays
            // null.
            LogUtils.e(TAG, "parse() catch_Exception", e)
        }
        LogUtils.d(
            TAG,
            "###parse() end. Cost-Time = ${System.currentTimeMillis() - startTime} ms, result = $result"
        )
        return result
    }

    /**
     * Maps full-width ASCII forms to half-width one char at a time, so the length is kept. Chars
     * in U+FF01..U+FF5E move down by 0xFEE0: 'Ａ' (U+FF21) becomes 'A' (U+0041). The listed Chinese
     * punctuation is kept and the ideographic space becomes a plain space. Running the conversion
     * twice changes nothing more.
     */
    private fun convertFullWidthToHalfWidth(input: String): String {
        val output = StringBuilder(input.length)
        for (ch in input) {
            // 中文标点符号，不能进行替换
            val charToStrip = ch in 0xFF01.toChar()..0xFF5E.toChar() && ch !in setOf(
                '，', '。', '？', '！', '；', '（', '）', '“', '”', '‘', '’'
            )
            // 如果 charToStrip 为真，则将当前字符的编码减去 0xFEE0 得到对应的半角字符，并将结果添加到 output；其余情况直接添加当前字符
            output.append(
                when {
                    charToStrip -> (ch.code - 0xFEE0).toChar() // 全角字符转半角字符
                    ch == '　' -> ' ' // 全角空格
                    else -> ch
                }
            )
        }
        return output.toString()
    }

    // 获取各类别短信prompt，包括系统和用户的
    private fun getAlgorithmProperties(key: String): String? {
        // Returns the prompt text stored under key in the "chat-smsparse" group of the algorithm
        // pool. It returns null when the pool is null or the lookup throws.
        var algorithmProperties: String? = null
        try {
            val flymeAiModelProvider = AIEdge.flymeAiModelProvider
            // The chat fetched synchronously here is not kept; only the property read below goes
            // into the result.
            flymeAiModelProvider?.getSMSIChat(false, null)

            algorithmProperties = AIEdge.iAlgorithmPool?.getAlgorithmProperties(
                "chat-smsparse",
                key // key 为 SmsType 中的 system/user
            )
            LogUtils.d(TAG, "getAlgorithmProperties: key = $key, algorithmProperties =$algorithmProperties")
        } catch (e: Exception) {
            LogUtils.e(TAG, "getAlgorithmProperties() catch_Exception = $e")
        }
        return algorithmProperties
    }

    /**
     * 获取短信类型
     */
    @JvmStatic
    fun getSmsType(smsMessage: String): SmsType? {
        // Runs only the domain step and maps its answer through SmsType.getSmsType. The result is
        // null when no keyword matches, when parse returns "" or null, or on an exception. The
        // message is converted here and again inside parse, and the second conversion leaves it
        // unchanged.
        var smsType: SmsType? = null
        val smsMessageFormat = convertFullWidthToHalfWidth(smsMessage)
        LogUtils.d(TAG, "###getSmsType() smsMessage = $smsMessage, smsMessageFormat = $smsMessageFormat")
        try {
            val result = parse(smsMessageFormat, SmsType.DOMAIN)
            smsType = SmsType.getSmsType(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LogUtils.d(TAG, "###getSmsType() smsType = $smsType")
        return smsType
    }

    private fun isInitSuccess(): Boolean {
        return AIEdge.isLLMReady() && (AIEdge.config?.useSMSChatLanguageModel ?: false)
    }
}
