/*
 * Provides network helpers: a response-code check that refreshes the account token on an auth
 * error, and builders for chat requests and session options that carry the current token and
 * package name.
 */
package com.alnovia.aicymanager.net

import com.alnovia.agent.runtime.ChatRequestInfo
import com.alnovia.agent.runtime.SessionOption
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.IAccount
import com.alnovia.aicymanager.lib.Constant as LibConstant
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Returns false only for AUTH_ERROR; null or any other code returns true, so 10003 gives false and
 * 200 gives true.
 */
fun KoinComponent.checkNetCode(code: Int?): Boolean {
    AicyLogger.logi("checkNetCode:${code}")
    when {
        code == null -> return true
        Constant.AUTH_ERROR == code -> {
            AicyLogger.logi("token eroor")
            // runCatching swallows failures from injection, isLogin or updateToken, so the
            // function still returns false.
            runCatching {
                val account: IAccount by inject()
                val isLogin = account.isLogin()
                AicyLogger.logi("checkNetCode isLogin:${isLogin}")
                if (isLogin) {
                    account.updateToken()
                }
            }
        }
        else -> {
            return true
        }
    }
    return false
}

fun getChatRequestInfo(
    content: String,
    customVariable: HashMap<String, String> = HashMap()
): ChatRequestInfo {
    // Logs only whether the token is empty and masks its value.
    AicyLogger.logd("token:${if (AgentAccountManager.INSTANCE.token.isNullOrEmpty()) "empty" else "***"}")
    return ChatRequestInfo(
        content = content,
        customVariables = customVariable,
        token = AgentAccountManager.INSTANCE.token
    )
}

fun getSession(id:String) = SessionOption(
    id,
    "",
    1,
    "aicy管家",
    LibConstant.context?.packageName ?: "com.alnovia.aicymanager",
    0
)
