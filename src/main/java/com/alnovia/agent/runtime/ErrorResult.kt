/*
 * Mutable holder of a code, a message and a typed value, each nullable and defaulting to null.
 */
package com.alnovia.agent.runtime

open class ErrorResult<T>(var code:Int? = null, var msg:String? = null, var value: T? = null) {
    override fun toString(): String {
        return "ErrorResult(code=$code, msg=$msg, value=$value)"
    }
}
