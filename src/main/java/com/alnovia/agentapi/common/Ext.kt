/*
 * A shared Gson instance created on first use, a JSON-serializing extension, and a null-check
 * extension.
 */
package com.alnovia.agentapi.common

import com.google.gson.Gson

val gson by lazy { Gson() }



fun <T> T.toGson(): String {
   return gson.toJson(this)
}

fun Any?.isNotNull(): Boolean = this != null
