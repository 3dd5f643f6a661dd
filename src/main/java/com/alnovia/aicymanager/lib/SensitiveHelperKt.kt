/*
 * Formats every Bundle entry as key:k,value=v; for logging, so an empty Bundle yields an empty
 * string.
 */
@file:JvmName("SensitiveHelperKt")

package com.alnovia.aicymanager.lib

import android.os.Bundle

fun Bundle.log(): String {
    return StringBuilder().apply {
        for (key in keySet()) append("key:$key,value=${get(key)};")
    }.toString()
}
