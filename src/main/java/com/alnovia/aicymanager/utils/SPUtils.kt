package com.alnovia.aicymanager.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value settings, kept in the preferences file named after the package (the file
 * that PolicyStore and BriefingCache use too).
 */
object SPUtils {

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String, default: Boolean) = sp(context).getBoolean(key, default)

    fun putBoolean(context: Context, key: String, value: Boolean) = sp(context).edit().putBoolean(key, value).apply()

    fun getString(context: Context, key: String, default: String?) = sp(context).getString(key, default)

    fun putString(context: Context, key: String, value: String?) = sp(context).edit().putString(key, value).apply()

    fun remove(context: Context, key: String) = sp(context).edit().remove(key).apply()

    fun clear(context: Context) = sp(context).edit().clear().apply()
}
