/*
 * Forwards each call to android.util.Log under the same tag; msg.toString() turns a null message
 * into the text "null".
 */
package com.alnovia.ai.edge.component.utils

import android.util.Log

/**
 * The library's log calls, over android.util.Log.
 */
object LogUtils {
    @JvmStatic
    fun d(tag: String?, msg: String?) = Log.d(tag, msg.toString())

    @JvmStatic
    fun i(tag: String?, msg: String?) = Log.i(tag, msg.toString())

    @JvmStatic
    fun w(tag: String?, msg: String?) = Log.w(tag, msg.toString())

    /**
     * JvmOverloads gives Java callers a two-argument e without the throwable.
     */
    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, tr: Throwable? = null) = Log.e(tag, msg.toString(), tr)
}
