/*
 * Calls a content provider through ContentResolver.call to record an offense for a user id and to
 * ask whether that user is blocked. The flag and warning message are read from the returned
 * Bundle. Both methods time the call and log the Bundle's entries through the Bundle.log
 * extension. Both also catch every exception, falling back to a null message or a not-blocked
 * pair.
 */
package com.alnovia.agent.runtime

import android.content.Context
import android.net.Uri
import android.os.Bundle

import kotlin.jvm.JvmStatic

object SensitiveHelper {
    private val TAG = "SecureHelper"
    private val URI = "content://com.alnovia.secureservice.open.DataProvider"
    private val KEY_BLOCK = "is_block"
    private val KEY_BLOCK_MESSAGE = "block_warn_message"

    /**
     * @return 拦截语
     */
    @JvmStatic
    fun addOffenseRecord(context: Context, userid: String): String? {
        var result: String? = null
        try {
            val currentTimeMillis = System.currentTimeMillis()
            val uri = Uri.parse("content://com.alnovia.secureservice.open.DataProvider")
            // The user id goes as the call's string argument, and no extras Bundle is sent.
            val bundle = context.contentResolver.call(uri, "addOffenseRecord", userid, null)
            AgentLogger.logd(
                "addOffenseRecord(" +
                        (System.currentTimeMillis() - currentTimeMillis) + ") " + (if (bundle != null) bundle.log() else null), TAG
            )
            if (bundle != null) {
                // Only the warning message is read here; the is_block flag is ignored.
                result = bundle.getString(KEY_BLOCK_MESSAGE)
            }
        } catch (e: Exception) {
            AgentLogger.loge("addOffenseRecord $e", TAG)

        }
        return result
    }

    /**
     * @return <是否命中敏感语，拦截语>
     */
    @JvmStatic
    fun isBlock(context: Context, userid: String): Pair<Boolean, String?> {
        try {
            val start = System.currentTimeMillis()
            val uri = Uri.parse("content://com.alnovia.secureservice.open.DataProvider")
            val bundle = context.contentResolver.call(uri, "isBlock", userid, null)
            AgentLogger.logd(
                "isBlock(" +
                        (System.currentTimeMillis() - start) + ") " + (if (bundle != null) bundle.log() else null), TAG
            )
            // A null Bundle yields (false, null), the same result as the exception path.
            return Pair(
                bundle?.getBoolean(KEY_BLOCK) ?: false,
                bundle?.getString(KEY_BLOCK_MESSAGE)
            )
        } catch (e: Exception) {
            AgentLogger.loge("isBlock $e", TAG)
        }
        return Pair(false, null)
    }

}

fun Bundle.log(): String {
    val sb = StringBuilder()
    for (key in keySet()) {
        // Each entry is rendered as key:K,value=V; with no separator beyond the semicolon, for
        // example key:a,value=1;key:b,value=2;
        sb.append("key:$key" + ",value=${get(key)}" + ";")
    }
    return sb.toString()
}
