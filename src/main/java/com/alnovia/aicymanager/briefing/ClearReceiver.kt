/*
 * Broadcast receiver that reads a package name from the intent's data URI and, only when one is
 * present, tells BriefingContext that this app's data was cleared.
 */
package com.alnovia.aicymanager.briefing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alnovia.aicymanager.lib.AicyLogger

class ClearReceiver: BroadcastReceiver() {
    val TAG = " [ClearReceiver] "

    override fun onReceive(context: Context?, intent: Intent?) {
        AicyLogger.logi("onReceive~~~~~~~~~", TAG)
        val pkg = intent?.data?.schemeSpecificPart
        AicyLogger.logi("pkg:${pkg}", TAG)
        if (pkg != null)
            BriefingContext.notifyAppDataClear(pkg)

    }
}
