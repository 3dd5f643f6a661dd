/*
 * Forwards the action of every broadcast it receives, which may be null, to AicyTimer.onTimeChange
 * after logging it.
 */
package com.alnovia.aicymanager.briefing.timer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alnovia.aicymanager.lib.AicyLogger

class TimerChangeReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AicyLogger.logi("TimerChangeReceiver:${intent?.action}")
        AicyTimer.onTimeChange(intent?.action)
    }

}
