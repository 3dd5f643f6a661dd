package com.meizu.remotesurface

import java.lang.reflect.Method

/**
 * Calls a method that the public API hides: ReflectUtils.from(target).method(name, types).invoke(receiver, args).
 * Failures are thrown to the caller.
 */
class ReflectUtils private constructor(private val clazz: Class<*>) {

    private var mMethod: Method? = null

    /**
     * Looks the method up on the class and then its superclasses, public or not.
     */
    fun method(name: String, vararg parameterTypes: Class<*>): ReflectUtils {
        mMethod = null
        var c: Class<*>? = clazz
        while (c != null && mMethod == null) {
            mMethod = c.declaredMethods.firstOrNull { it.name == name && it.parameterTypes.contentEquals(parameterTypes) }
            c = c.superclass
        }
        (mMethod ?: throw NoSuchMethodException("${clazz.name}.$name")).isAccessible = true
        return this
    }

    fun invoke(receiver: Any?, vararg args: Any?): Any? = mMethod?.invoke(receiver, *args)

    companion object {
        @JvmStatic
        fun from(target: Any): ReflectUtils = ReflectUtils(target.javaClass)
    }
}
