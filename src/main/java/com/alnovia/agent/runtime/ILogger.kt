/*
 * Contract for four-level logging; each level accepts any value, null included.
 */
package com.alnovia.agent.runtime

interface ILogger {
    fun logi(text:Any?)
    fun logw(text:Any?)
    fun logd(text:Any?)
    fun loge(text:Any?)
}
