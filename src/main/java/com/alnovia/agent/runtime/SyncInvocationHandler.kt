/*
 * Forwards each reflective proxy call to the wrapped object while holding that object's monitor.
 * Calls through the proxy are therefore serialized with any other code that synchronizes on the
 * same object.
 */
package com.alnovia.agent.runtime

import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays

import kotlin.jvm.Throws

class SyncInvocationHandler(val real: Any) : InvocationHandler {
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun invoke(proxy: Any?, method: Method?, args: Array<Any>?): Any? {
        var result: Any? = null
        synchronized(real) {
            result = try {
                if (args == null) {
                    // A null method skips invocation and returns null.
                    method?.invoke(real)
                } else {
                    // Spreads a copy of the argument array as varargs.
                    method?.invoke(
                        real,
                        *Arrays.copyOf(args, args.size)
                    )
                }
            } catch (e: InvocationTargetException) {
                // Rethrows the target's own exception rather than the reflection wrapper.
                throw e.targetException ?: e
            }
        }
        return result
    }
}
