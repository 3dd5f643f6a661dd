/*
 * A singleton over Android Log where each level writes only while the mutable DEBUG flag is true.
 */
package com.alnovia.agentapi.coze.log

import android.util.Log

object Logger {

    var TAG = "AgentLogger_COZE_API"
    // logging is on for every build type
    var DEBUG = true
    /**
     * The default tag is read from TAG on each call, so reassigning TAG affects later calls.
     */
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
