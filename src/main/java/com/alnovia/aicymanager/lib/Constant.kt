/*
 * Holds a shared app Context, a fixed app ID and a version string that can be changed at runtime.
 */
package com.alnovia.aicymanager.lib

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object Constant {
    var context: Context? = null
    const val  APP_ID = "YOUR_APP_ID"
    var APP_VERSION="UnKnow"

}
