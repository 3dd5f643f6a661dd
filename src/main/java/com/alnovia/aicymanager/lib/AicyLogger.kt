/*
 * Sends text to android.util.Log at four levels, all gated by the mutable DEBUG flag. loge and
 * logi also print when force is set, and thread puts the calling thread's name in front of the
 * text. logi can also append the line to a file. The one-argument overloads serve Java callers,
 * and the top-level functions forward to the object.
 */
package com.alnovia.aicymanager.lib

import java.io.File
import kotlin.jvm.JvmStatic
import kotlin.math.min

object AicyLogger {

    /**
     * Defaults are read at each call, so reassigning TAG changes the tag of every later call that
     * omits one.
     */
    var TAG = "AicyLogger"
    val ERROR_TAG = "AicyErrorLogger"
    var DEBUG = true
    @JvmStatic
    fun logd(text: Any?, tag: String = TAG, thread: Boolean = false) {
        if (DEBUG) {
            android.util.Log.d(
                tag, "${if (thread) Thread.currentThread().name + ":" else ""}$text"
            )
        }
    }

    @JvmStatic
    fun loge(text: Any, tag: String? = ERROR_TAG, thread: Boolean = false, force: Boolean = false) {
        if (DEBUG || force) {
            android.util.Log.e(
                tag, "${if (thread) Thread.currentThread().name + ":" else ""}$text"
            )
        }
    }

    @JvmStatic
    fun logi(
        text: Any?, tag: String = TAG, thread: Boolean = false, force: Boolean = false,
        isDebug: Boolean = false, save: Boolean = false, printFile: Boolean = false
    ) {
        // force logs even when DEBUG is off; isDebug lines are for debug builds only.
        if ((DEBUG || force) && (!isDebug || com.alnovia.aicymanager.BuildConfig.DEBUG)) {
            android.util.Log.i(
                tag, "${if (thread) Thread.currentThread().name + ":" else ""}$text"
            )
        }
        // save and printFile also append the line to files/aicy.log.
        if (save || printFile) {
            // The file is written whatever DEBUG is. Nothing is written while Constant.context is
            // null, and runCatching discards write errors.
            runCatching { Constant.context?.let { File(it.filesDir, "aicy.log").appendText("$tag $text\n") } }
        }
    }

    @JvmStatic
    fun logw(text: Any?, tag: String = TAG, thread: Boolean = false) {
        if (DEBUG) {
            android.util.Log.w(
                tag, "${if (thread) Thread.currentThread().name + ":" else ""}$text"
            )
        }
    }

    @JvmStatic
    fun logd(text: Any) {
        logd(text, TAG)
    }

    @JvmStatic
    fun loge(text: Any) {
        loge(text, ERROR_TAG)
    }

    @JvmStatic
    fun logi(text: Any) {
        logi(text, TAG)
    }

    @JvmStatic
    fun logw(text: Any) {
        logw(text, TAG)
    }

    /**
     * Logs the text in chunks of 1000 characters between separator lines, so 2500 characters log
     * as 1000, 1000 and 500. Empty text logs only the separators.
     */
    @JvmStatic
    fun logLarge(text: String) {
        logi("~~~~~~~~~~~~~~~~~~~~~~~~~~~")
        try {
            for (i in 0..text.lastIndex step 1000) {
                val s = text.substring(i, min(i + 1000, text.length))
                logi(s)
            }
        } catch (t: Throwable) {

        }
        logi("~~~~~~~~~~~~~~~~~~~~~~~~~~~")
    }
}

/**
 * No force parameter here, so this path always depends on DEBUG.
 */
fun logi(text: Any?, tag: String = AicyLogger.TAG, thread: Boolean = false) = AicyLogger.logi(text, tag, thread)

fun loge(text: Any, tag: String? = AicyLogger.ERROR_TAG, thread: Boolean = false) = AicyLogger.loge(text, tag, thread)
