/*
 * Holds an HTTP call's outcome as one of three cases: a non-null payload, a failure with an
 * optional error result, or a caught exception.
 */
package com.alnovia.agent.runtime

sealed class HttpResult<out T> {
    data class Success<out T : Any>(val data: T) : HttpResult<T>()
    /**
     * Via covariant T, Nothing-typed cases fit any HttpResult<T>.
     */
    data class Failure(val errorResult: ErrorResult<*>?) : HttpResult<Nothing>()
    data class Error(val exception: Exception) : HttpResult<Nothing>()
    override fun toString(): String {
        return StringBuilder().let {
            when (this) {
                is Success<*> -> {
                    it.append("Success[data=")
                        .append(data)

                }
                is Failure -> {
                    it.append("Failure[reason=")
                        .append(errorResult)
                }
                is Error -> {
                    it.append("Error[")
                        .append("exception=")
                        .append(exception)
                }
            }
            // Shared closing bracket, e.g. Success(42) prints Success[data=42].
            it.append("]")
                .toString()
        }
    }

}
