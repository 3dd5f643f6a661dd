/*
 * Error fields shared by API responses; the class is open so result types such as SuggestResult
 * inherit them.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

open class ErrorResult(
    /**
     * error_code
     */
    @SerializedName("code")
    var code: Int? = null,
    /**
     * 错误描述
     */
    @SerializedName("message")
    var message: String? = null,
    /**
     * http状态码
     */
    @SerializedName("status")
    var status: Int? = null,
) {
    /**
     * Prints all three fields, showing null for any that are absent.
     */
    override fun toString(): String {
        return "ErrorResult(code=$code, message=$message, status=$status)"
    }
}
