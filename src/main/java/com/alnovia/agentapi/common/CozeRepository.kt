/*
 * Turns the result of a request into an HttpResult. An ErrorResult becomes Failure, null becomes
 * Failure with code UNKNOW, and any other value becomes Success cast to T. The two suspend call
 * variants run a request lambda and turn any exception except coroutine cancellation into Error.
 * The second variant runs an optional localCache lambda before the request. executeResponse
 * applies the same sorting to a response the caller already has.
 */
package com.alnovia.agentapi.common

import com.alnovia.agent.runtime.AgentLogger
import com.alnovia.agent.runtime.ErrorResult
import com.alnovia.agent.runtime.HttpResult
import kotlin.coroutines.cancellation.CancellationException

object CozeRepository {
    suspend inline fun <reified T : Any> call(request: suspend () -> Any?): HttpResult<T> {
        return try {
            val response = request()
            AgentLogger.logd("response  $response")
            if (response.isNotNull()) {
                when (response) {
                    is ErrorResult<*> -> {
                        HttpResult.Failure(response)
                    }
                    else -> {
                        // T is reified, so the cast is checked against T's class; a mismatch
                        // throws inside the try and ends up as HttpResult.Error.
                        HttpResult.Success(response as T)
                    }
                }
            } else {
                // A null response has no error details, so a Failure is made with code -1 and
                // message "unknow".
                HttpResult.Failure(ErrorResult<Any>().also {
                    it.code = ErrorCode.UNKNOW
                    it.msg = "unknow"
                })
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Coroutine cancellation is rethrown; other exceptions become HttpResult.Error.
            e.printStackTrace()
            HttpResult.Error(e)
        }
    }

    suspend inline fun <reified T : Any> call(
        request: suspend () -> Any?,
        noinline localCache: (() -> Unit)?,
    ): HttpResult<T> {
        return try {
            // localCache runs first and synchronously; if it throws, the request is never made and
            // the result is HttpResult.Error.
            localCache?.invoke()
            val response = request()
            AgentLogger.logd("response  $response")
            if (response.isNotNull()) {
                when (response) {
                    is ErrorResult<*> -> {
                        HttpResult.Failure(response)
                    }
                    else -> {
                        HttpResult.Success(response as T)
                    }
                }
            } else {
                HttpResult.Failure(ErrorResult<Any>().also {
                    it.code = ErrorCode.UNKNOW
                    it.msg = "unknow"
                })
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Unlike the first variant, this one does not print the stack trace.
            HttpResult.Error(e)
        }
    }

    /**
     * This version does not suspend and catches nothing, so any exception, including a failed
     * cast, reaches the caller.
     */
    inline fun <reified T : Any> executeResponse(response: Any?): HttpResult<T> {
        AgentLogger.logd("response  $response")
        return when (response) {
            is ErrorResult<*> -> {
                HttpResult.Failure(response)
            }
            null -> {
                HttpResult.Failure(ErrorResult<Any>().also {
                    it.code = ErrorCode.UNKNOW
                    it.msg = "unknow"
                })
            }
            else -> {
                HttpResult.Success(response as T)
            }
        }

    }

}
