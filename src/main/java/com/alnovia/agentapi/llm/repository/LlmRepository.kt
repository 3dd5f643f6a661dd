/*
 * Runs a suspending request and maps its result to an HttpResult. An ErrorResult with a null
 * status or a status below 400 becomes Success, and one with status 400 or above becomes Failure.
 * Any other returned value becomes a Failure with status -1 and code 3, and a thrown exception
 * becomes Error.
 */
package com.alnovia.agentapi.llm.repository

import com.alnovia.agentapi.llm.HttpResult
import com.alnovia.agentapi.llm.bean.ErrorResult
import kotlin.coroutines.cancellation.CancellationException

class LlmRepository {
    suspend inline fun <reified T : Any> call(
        noinline request: suspend () -> Any?
    ): HttpResult<T> {
        return try {
            val any = request()
            if (any is ErrorResult) {
                if (any.status != null && any.status!! >= 400) {
                    return HttpResult.Failure(any)
                }
                return HttpResult.Success(any as T)
            }
            return HttpResult.Failure(ErrorResult().apply {
                status = -1
                code = 3
                message = "unknow"
            })
        } catch (e: CancellationException) {
            // Rethrown before the generic catch, so cancelling the coroutine is not turned into
            // HttpResult.Error.
            throw e
        } catch (e: Exception) {
            HttpResult.Error(e)
        }
    }

    suspend inline fun <reified T : Any> call(
        noinline request: suspend () -> Any?,
        noinline localCache: (() -> Unit)?
    ): HttpResult<T> {
        try {
            // localCache runs before the request; if it throws, request is never invoked and the
            // result is Error.
            localCache?.invoke()
            return executeResponse(any = request())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            //网络失败和其它失败目前不做区分
            return HttpResult.Error(e)
        }
    }

    /**
     * Example: status 404 gives Failure, status 200 or null gives Success, and a returned String
     * gives Failure(-1, 3).
     */
    inline fun <reified T : Any> executeResponse(any: Any?): HttpResult<T> {
        when (any) {
            is ErrorResult -> {
                if (any.status != null) {
                    val status = any.status
                    if (status!! >= 400) {
                        return HttpResult.Failure(any)
                    }
                }
                return HttpResult.Success(any as T)
            }

            else -> return HttpResult.Failure(ErrorResult().apply {
                status = -1
                code = 3
                message = "unknow"
            })
        }
    }
}
