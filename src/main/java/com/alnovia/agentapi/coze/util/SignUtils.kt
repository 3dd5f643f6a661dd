/*
 * Signs a parameter map by joining its sorted "key=value" pairs, appending a colon and the sign
 * key, and hashing the result as UTF-8.
 */
package com.alnovia.agentapi.coze.util

import java.util.Collections

object SignUtils {
    fun signUrl(parameter: Map<String, Any?>?, signKey: String): String {
        val str = sortParam(parameter)
        // A null or empty map gives an empty signature, not a hash of the key alone.
        return if (str.isNullOrEmpty()) ""
        else {
            MD5Utils.digest("$str:${signKey}", "UTF-8")
        }
    }

    /**
     * Whole pairs are sorted as strings, so {b=2, a=1} gives "a=1&b=2"; a null value prints as
     * "null".
     */
    fun sortParam(parameter: Map<String, Any?>?): String {
        if(parameter == null || parameter.isEmpty()) return ""
        val list = mutableListOf<String>()
        parameter.entries.forEach {
            list.add("${it.key}=${it.value}")
        }
        Collections.sort(list)
        return list.joinToString(separator = "&")
    }
}
