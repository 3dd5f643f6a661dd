/*
 * Models a network call outcome as one of three cases: Success with data, Failure with a possibly
 * null server error, or Error with a thrown exception.
 */
package com.alnovia.agentapi.llm

import com.alnovia.agentapi.llm.bean.ErrorResult

sealed class HttpResult<out T> {

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Failure -> "Failure[reason=$errorResult]"
            is Error -> "Error[exception=$exception]"
        }
    }

    /**
     * Failure and Error extend HttpResult<Nothing>, so covariance lets them stand for any
     * HttpResult<T>.
     */
    data class Success<out T : Any>(val data: T) : HttpResult<T>()
    data class Failure(val errorResult: ErrorResult?) : HttpResult<Nothing>()
    data class Error(val exception: Exception) : HttpResult<Nothing>()
}
