/*
 * Reads the display label of any installed package and this app's own version name through the
 * application's PackageManager, falling back to an empty string where lookup yields nothing.
 */
package com.alnovia.aicymanager.utils

import android.content.pm.PackageManager
import com.alnovia.aicymanager.AicyManagerApplication

object AppUtil {

    fun getAppName(packageName: String) = try {
        val pm = AicyManagerApplication.application.packageManager
        val info = pm.getApplicationInfo(packageName, 0)
        val label = pm.getApplicationLabel(info)
        label.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        ""
    }

    fun getVersionName() = AicyManagerApplication.application.packageManager
        .getPackageInfo(AicyManagerApplication.application.packageName, 0).versionName ?: ""
}
