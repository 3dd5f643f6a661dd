/*
 * Forwards each reflective proxy call to the wrapped object without locking. It logs the method
 * name and arguments before the call, and the elapsed milliseconds plus an end marker after it.
 */
package com.alnovia.agent.runtime

import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays

import kotlin.jvm.Throws

class TraceInvocationHandler(val real: Any) : InvocationHandler {
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun invoke(proxy: Any?, method: Method?, args: Array<Any>?): Any? {
        var result: Any? = null
        AgentLogger.logi("start:-----------------------")
        // The array is concatenated directly, so its default toString is logged, not its elements.
        AgentLogger.logi("method:" + method?.name + ",args:" + args)
        val before = System.currentTimeMillis()
        result = try {
            if (args == null) {
                // A null method invokes nothing and leaves the result null.
                method?.invoke(real)
            } else {
                method?.invoke(
                    real,
                    *Arrays.copyOf(args, args.size)
                )
            }
        } catch (e: InvocationTargetException) {
            // When the target throws, the rethrow bypasses the timing and end log lines.
            throw e.targetException ?: e
        }
        AgentLogger.logi("case time:" + (System.currentTimeMillis() - before))
        AgentLogger.logi("end:-----------------------")
        return result
    }
}
