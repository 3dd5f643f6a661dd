/*
 * Holds a success flag with optional data, or an error code and message.
 */
package com.alnovia.aicymanager.lib

data class AicyResult<T>(
    val isSuccess: Boolean,
    val data: T? = null,
    val errorCode: Int? = null,
    val errorInfo: String? = null
)
