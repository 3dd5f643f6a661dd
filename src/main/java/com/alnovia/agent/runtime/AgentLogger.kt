/*
 * Sends messages to Android's Log at four levels under a shared, changeable tag, gated by one
 * flag; the one-argument overloads forward to the full versions, which check the flag before
 * formatting.
 */
package com.alnovia.agent.runtime

import android.util.Log
import com.alnovia.agent.runtime.common.BuildConfig

object AgentLogger {
    /**
     * Read on each call that omits a tag, so setTAG changes later output.
     */
    private var TAG = "AgentLogger"
    // Logging stays enabled whatever the build type
    private var DEBUG = BuildConfig.DEBUG || true
    @JvmStatic
    fun logd(text: Any) {
        logd(text, TAG)
    }
    @JvmStatic
    fun loge(text: Any) {
        loge(text, TAG)
    }
    @JvmStatic
    fun logi(text: Any) {
        logi(text, TAG)
    }
    @JvmStatic
    fun logw(text: Any) {
        logw(text, TAG)
    }
    @JvmStatic
    fun logd(text: Any?, tag: String = TAG, thread: Boolean = false) {
        if (!DEBUG) return
        // With thread true, the calling thread's name and a colon lead the message, e.g.
        // "main:hi"; a null text prints "null".
        Log.d(tag, (if (thread) Thread.currentThread().name + ":" else "") + text)
    }
    @JvmStatic
    fun loge(text: Any, tag: String? = TAG, thread: Boolean = false) {
        if (!DEBUG) return
        Log.e(tag, (if (thread) Thread.currentThread().name + ":" else "") + text)
    }
    @JvmStatic
    fun logi(text: Any?, tag: String = TAG, thread: Boolean = false) {
        if (!DEBUG) return
        Log.i(tag, (if (thread) Thread.currentThread().name + ":" else "") + text)
    }
    @JvmStatic
    fun logw(text: Any?, tag: String = TAG, thread: Boolean = false) {
        if (!DEBUG) return
        Log.w(tag, (if (thread) Thread.currentThread().name + ":" else "") + text)
    }

    /**
     * The only way to silence logging, since the flag starts true.
     */
    fun setDEBUG(DEBUG: Boolean) {
        this.DEBUG = DEBUG
    }

    fun getDEBUG(): Boolean = DEBUG



    fun getTAG(): String = TAG

    fun setTAG(TAG: String) {
        this.TAG = TAG
    }
}
