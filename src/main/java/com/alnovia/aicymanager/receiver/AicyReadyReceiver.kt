/*
 * Logs the incoming action and asks the application to run configService on every broadcast it
 * gets.
 */
package com.alnovia.aicymanager.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.alnovia.aicymanager.AicyManagerApplication
import com.alnovia.aicymanager.lib.AicyLogger

class AicyReadyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AicyLogger.logi("AicyReadyReceiver receive:${intent?.action}")
        (context?.applicationContext as AicyManagerApplication).configService()
    }
}
