/*
 * Keeps one lazily built Gson shared by every helper here, and wraps it in String and Any
 * extensions that turn JSON into lists, maps and beans. The generic target types come from
 * TypeToken values that are cached after first use. The list and map readers let Gson exceptions
 * reach the caller. toGson and toBean catch them instead: toGson returns an empty string, and
 * toBean logs the error and returns null.
 */
package com.alnovia.aicymanager.lib

import android.util.Log
import com.alnovia.aicymanager.lib.AicyLogger.logi
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

/**
 * LONG_OR_DOUBLE parses untyped numbers such as HashMap<String, Any> values as Long when the JSON
 * number is whole ("3" gives 3L) and as Double otherwise ("3.5" gives 3.5).
 */
val gson by lazy {
    GsonBuilder()
        .setNumberToNumberStrategy(
            ToNumberPolicy.LONG_OR_DOUBLE
        ).setObjectToNumberStrategy(
            ToNumberPolicy.LONG_OR_DOUBLE
        )
        .create()
}

// The property's own getter already has the JVM name getGson.
@JvmName("gsonInstance")
fun getGson() = gson

/**
 * The anonymous TypeToken subclass keeps the generic arguments, so Gson builds maps with the right
 * value type.
 */
val mapAnyTypeToken by lazy {
    object : TypeToken<HashMap<String, Any>>() {}.getType()
}
val mapStringTypeToken by lazy {
    object : TypeToken<HashMap<String, String>>() {}.getType()
}

val mapIntToken by lazy {
    object : TypeToken<HashMap<String, Int>>() {}.getType()
}

val funcToken by lazy {
    object : TypeToken<ArrayList<FuncInfo>>() {}.getType()
}

val actionToken by lazy {
    object : TypeToken<ArrayList<ActionInfo>>() {}.getType()
}

fun String.toListAction(): List<ActionInfo> {
    return gson.fromJson(this, actionToken)
}

fun String.toListFunc(): List<FuncInfo> {
    return gson.fromJson(this, funcToken)
}

fun String.toMapAny(): HashMap<String, Any>? {
    return gson.fromJson<HashMap<String, Any>>(this, mapAnyTypeToken)
}

fun String.toMapInt(): HashMap<String, Int>? {
    return gson.fromJson<HashMap<String, Int>>(this, mapIntToken)
}

fun String.toMapString(): HashMap<String, String>? {
    return gson.fromJson<HashMap<String, String>>(this, mapStringTypeToken)
}

fun Any.toGson(): String {
    return try {
        gson.toJson(this)
    } catch (e: Exception) {
        Log.e("AicyGsonExt", "Any.toGson() catch_Exception", e)
        ""
    }
}

/**
 * A value that is not a String is first written to JSON and then read back as R, for example a map
 * into a bean. Without typeToken, R::class.java drops R's generic arguments, so generic targets
 * need a token.
 */
inline fun <reified R> Any.toBean(
    typeToken: TypeToken<R>? = null,
): R? {
    try {
        // A String is read as JSON text, not serialized into a quoted string.
        val o = if (this is String) this else gson.toJson(this)
        if (typeToken == null) {
            return gson.fromJson(o, R::class.java)
        } else {
            return gson.fromJson(o, typeToken.type)
        }
    } catch (e: Exception) {
        logi("gson to bean error:${this} -> ${R::class.java},error:${e}")
        return null
    }
}

/**
 * The JSON text as R, or null when it does not parse.
 */
inline fun <reified R> String.jsonToBeanOrNull(): R? = toBean<R>()
