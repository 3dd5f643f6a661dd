/*
 * Passes this app's package name to ReflectUtils.addWhiteList and only logs the result returned.
 */
package com.alnovia.aicymanager.utils

import android.content.Context
import android.util.Log

object WhiteListUtil {

    fun addToWhiteList(context: Context) {
        Log.i(
            "juno", "addToWhiteList success : ${ReflectUtils.addWhiteList(
                context.packageName
            )}"
        )
    }
}
