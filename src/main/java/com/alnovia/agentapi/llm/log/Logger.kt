/*
 * Process-wide singleton that forwards text to android.util.Log at four levels, all silenced while
 * DEBUG is false.
 */
package com.alnovia.agentapi.llm.log

import android.util.Log

/**
 * 带有开关的simplelog
 */
object Logger {
    /**
     * Mutable default tag, so changing it affects every later call that omits tag.
     */
    var TAG = "AgentLogger_LLM_API"

    var DEBUG = true

    fun d(text: String, tag: String = TAG) {
        if (DEBUG) {
            Log.d(tag, text)
        }
    }


    fun e(text: String, tag: String = TAG) {
        if (DEBUG) {
            Log.e(tag, text)
        }
    }

    fun i(text: String, tag: String = TAG) {
        if (DEBUG) {
            Log.i(tag, text)
        }
    }

    fun w(text: String, tag: String = TAG) {
        if (DEBUG) {
            Log.w(tag, text)
        }
    }
}
