/*
 * Builds JSON holding the device model and this app's version code, then returns that text
 * encrypted by AesUtil with the caller's key.
 */
package com.alnovia.agentapi.coze.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import org.json.JSONObject

object DvUtil {
    var deviceModel = Build.MODEL
    var vc: Int? = null
    fun getDvInfo(context: Context, aesKey: String): String {
        // vc is cached after the first successful lookup; if the package is not found it stays
        // null, the lookup is retried next call, and put with null drops the "vc" key.
        if (vc == null) {
            try {
                vc =
                    context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                vc = null
            }
        }
        val result = JSONObject().apply {
            put("deviceModel", deviceModel)
            put("vc", vc)
        }
        return AesUtil.encrypt(result.toString(),aesKey)
    }
}
