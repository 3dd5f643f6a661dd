/*
 * Keeps one shared receiver for clock broadcasts and refreshes the widget when the system time is
 * changed. Registration and unregistration go through synchronized companion methods. These use
 * the isRegistered flag so repeated calls register or unregister the receiver at most once.
 */
package com.alnovia.aicymanager.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import androidx.core.content.ContextCompat

import com.alnovia.aicymanager.widget.refreshWidget

class TimeTickReceiver : BroadcastReceiver() {
    var isRegistered = false

    @SuppressLint("WrongConstant")
    override fun onReceive(context: Context, intent: Intent?) {
        // Time-tick broadcasts also arrive here but match no branch and do nothing.
        if(intent?.action == Intent.ACTION_TIME_CHANGED){
            Log.i("TimeTickReceiver","time change")
            refreshWidget("TimeTickReceiver")
        }

    }

    companion object {
        /**
         * The single instance whose isRegistered flag both companion methods check and update.
         */
        private val timeTickReceiver: TimeTickReceiver by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TimeTickReceiver()
        }

        @SuppressLint("UnspecifiedRegisterReceiverFlag", "WrongConstant")
        @Synchronized
        fun registerTimeTickReceiver(context: Context) {
            if (!timeTickReceiver.isRegistered) {
                val intentFilter = IntentFilter()
                intentFilter.addAction(Intent.ACTION_TIME_TICK)
                intentFilter.addAction(Intent.ACTION_TIME_CHANGED)
                // Registered on the application context, so it stays registered beyond the
                // caller's lifetime until unregisterTimeTickReceiver runs.
                context.applicationContext.registerReceiver(
                    timeTickReceiver,
                    intentFilter,
                    Context.RECEIVER_EXPORTED
                )
                timeTickReceiver.isRegistered = true
            }
        }

        @Synchronized
        fun unregisterTimeTickReceiver(context: Context?) {
            if (timeTickReceiver.isRegistered) {
                context?.applicationContext?.unregisterReceiver(timeTickReceiver)
                timeTickReceiver.isRegistered = false
            }
        }
    }

}
