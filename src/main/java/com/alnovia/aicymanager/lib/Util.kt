/*
 * Holds shared helpers: resolving the include-background Intent flag by reflection, and a
 * three-day check on a timestamp kept in the app's own SharedPreferences file. recordTimestamp
 * stores the current time and isOverTime compares against it, so isOverTime stays true until
 * recordTimestamp is first called.
 */
package com.alnovia.aicymanager.lib

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

object Util {
    /**
     * Equals 259,200,000 ms.
     */
    const val THREE_DAYS_IN_MILLIS = 3 * 24 * 60 * 60 * 1000L
    const val KEY_TIMESTAMP = "key_click_timestamp"

    @SuppressLint("ObsoleteSdkInt")
    fun getIntentIncludeBackgroundFlag(): Int {
        // Reads the static field by reflection; any failure, such as the field being absent, falls
        // back to the hard-coded value below.
        val flag = try {
            val field = Intent::class.java.getDeclaredField(
                "FLAG_RECEIVER_INCLUDE_BACKGROUND".trim()
            )
            field.isAccessible = true
            field.getInt(null)
        } catch (e: java.lang.Exception) {
            AicyLogger.logi("getIntentIncludeBackgroundFlag error:$e")
            0x01000000
        }
        return flag
    }

    /**
     * True when no timestamp was stored (0) or at least 259,200,000 ms have passed; a stored time
     * in the future gives a negative gap and false.
     */
    fun isOverTime(context: Context): Boolean {
        val sharedPref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val timestamp = sharedPref.getLong(KEY_TIMESTAMP, 0L)
        val timeElapsed = System.currentTimeMillis() - timestamp
        return if (timestamp == 0L) {
            true
        } else {
            timeElapsed >= THREE_DAYS_IN_MILLIS
        }
    }

    /**
     * Uses the same preferences file and key as isOverTime; apply writes asynchronously.
     */
    fun recordTimestamp(context: Context) {
        val timestamp = System.currentTimeMillis()
        val sharedPref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        sharedPref.edit()
            .putLong(KEY_TIMESTAMP, timestamp)
            .apply()
    }
}
