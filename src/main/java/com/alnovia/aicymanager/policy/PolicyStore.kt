/*
 * Keeps privacy consent, the AIGC switch and policy update flags in a private SharedPreferences
 * file named after the app package. Each update key stores an int code (NORMAL 0, UPDATE_FORCE 1,
 * UPDATE_TIP 2) and an optional text under the same key plus "_TEXT", and setUpdateCodeTextValue
 * writes both together. The force checks scan only UPDATE_KEY, and agreeUpdateForce resets every
 * forced key found there. The Context comes from Koin and the preferences are opened lazily; when
 * no application context is available, reads return their defaults and writes do nothing.
 */
package com.alnovia.aicymanager.policy

import android.content.Context
import android.content.SharedPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PolicyStore : KoinComponent {
    /** 保存从其他组件中传递的上下文 */
    val context: Context by inject()

    companion object {
        /** 正常 */
        val NORMAL = 0
        /** 隐私政策 */
        val PRIVACY_KEY = "PRIVACY_KEY"
        /** 隐私更新 */
        val PRIVACY_UPDATE = "PRIVACY_UPDATE"
        /** 服务协议更新 */
        val UP_UPDATE = "UP_UPDATE"
        /** AI服务协议更新 */
        val AI_UP_UPDATE = "AI_UP_UPDATE"
        /** AI 算法介绍更新 */
        val AIGCIN_UPDATE = "AIGCIN_UPDATE"
        /** 文案后缀 */
        val TEXT = "_TEXT"
        // Holds the same strings as the constants above; only these four keys are scanned for
        // forced updates.
        val UPDATE_KEY =
            arrayOf("PRIVACY_UPDATE", "UP_UPDATE", "AI_UP_UPDATE", "AIGCIN_UPDATE")

        /** 强制更新 */
        val UPDATE_FORCE = 1

        /** 弱更新 */
        val UPDATE_TIP = 2

        /** AIGC 服务开关 */
        val AI_CALL_KEY = "AI_CALL"
    }

    /**
     * 使用 SharedPreferences 保存开关和标记
     */
    private val dataStore: SharedPreferences? by lazy {
        // A null applicationContext leaves dataStore null, which every accessor below falls back
        // on.
        context.applicationContext?.let {
            // 第二个参数为模式，使用 Context.MODE_PRIVATE
            it.getSharedPreferences(
                it.packageName,
                Context.MODE_PRIVATE
            )
        }
    }

    /**
     * 是否存在强制更新的消息
     */
    fun isUpdateForce(): Boolean {
        // True when at least one key in UPDATE_KEY currently holds UPDATE_FORCE.
        return getUpdateForceKey().size > 0
    }

    /**
     * 某个消息是否强制更新
     */
    fun isUpdateForce(key: String): Boolean {
        return getIntValue(key) == UPDATE_FORCE
    }

    /**
     * 保存同意隐私协议标记
     */
    fun agreePrivacy(value: Boolean) {
        dataStore?.edit()?.putBoolean(PRIVACY_KEY, value)?.apply()
    }

    /**
     * 同意强制更新，重置强制更新标记
     */
    fun agreeUpdateForce() {
        // Example: with PRIVACY_UPDATE=1 and UP_UPDATE=2, only PRIVACY_UPDATE is set back to 0 and
        // its text cleared, so the tip on UP_UPDATE remains.
        getUpdateForceKey().forEach {
            setUpdateCodeTextValue(it, NORMAL)
        }
    }

    /**
     * 从 DataStore 中获取 Int 类型值
     */
    fun getIntValue(key: String, default: Int = NORMAL): Int {
        // getInt itself returns the default for a missing key; the Elvis only covers a null
        // dataStore.
        return dataStore?.getInt(
            key,
            default
        ) ?: default
    }

    /**
     * 从 DataStore 中获取 String 类型值
     */
    fun getStringValue(key: String, default: String? = null): String? {
        return dataStore?.getString(
            key,
            default
        ) ?: default
    }

    /**
     * 获取策略 key 相对应文案的key
     */
    fun getTextKey(codeKey: String): String {
        // Example: "UP_UPDATE" becomes "UP_UPDATE_TEXT".
        return codeKey + TEXT
    }

    /**
     * 获取强制更新 key
     */
    fun getUpdateForceKey(): List<String> {
        return UPDATE_KEY.filter {
            isUpdateForce(it)
        }
    }

    /**
     * 获取更新文案
     */
    fun getUpdateText(key: String): String? {
        return getStringValue(getTextKey(key))
    }

    /**
     * 是否已经同意了隐私协议
     */
    fun hasAgreePrivacy(): Boolean {
        // Defaults to false, so consent counts only after agreePrivacy(true) has been saved.
        return dataStore?.getBoolean(PRIVACY_KEY, false) ?: false
    }

    /**
     * 是否开启 AIGC 服务
     */
    fun isAiCall(): Boolean {
        // Defaults to true, so the service is on until setAiCall(false) is stored.
        return dataStore?.getBoolean(AI_CALL_KEY, true) ?: true
    }

    /**
     * 某个消息是否提示更新
     */
    fun isUpdateTip(key: String): Boolean {
        // A key holds one int, so tip and force are exclusive for the same key.
        return getIntValue(key) == UPDATE_TIP
    }

    /**
     * 设置 AIGC 服务开关
     */
    fun setAiCall(value: Boolean) {
        dataStore?.edit()?.putBoolean(AI_CALL_KEY, value)?.apply()
    }
    /**
     * 保存到 DataStore 中
     */
    fun setIntValue(key: String, value: Int) {
        dataStore?.edit()?.putInt(key, value)?.apply()
    }

    /**
     * 保存到 DataStore 中
     */
    fun setStringValue(key: String, value: String?) {
        dataStore?.edit()?.putString(key, value)?.apply()
    }

    /**
     * 保存策略code 和 文案
     */
    fun setUpdateCodeTextValue(key: String, code: Int, text: String? = null) {
        setIntValue(key, code)
        // Passing a null text to putString removes the text entry, so calling without text clears
        // any earlier text.
        setStringValue(getTextKey(key), text)
    }
}
