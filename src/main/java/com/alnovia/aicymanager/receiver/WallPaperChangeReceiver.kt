/*
 * Listens for wallpaper and configuration-change broadcasts and refreshes the widget after a
 * one-second delay in a GlobalScope coroutine; configuration changes also re-initialise and
 * refresh the card. register must be called before any broadcast arrives, and each event hands its
 * previous pending job to cancelCatch before storing the new one.
 */
package com.alnovia.aicymanager.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import com.alnovia.aicymanager.AicyManagerApplication
import com.alnovia.aicymanager.action.CardProcessor
import com.alnovia.aicymanager.lib.cancelCatch
import com.alnovia.aicymanager.widget.refreshCard
import com.alnovia.aicymanager.widget.refreshWidget

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WallPaperChangeReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Each call registers a fresh instance, so calling it twice leaves two receivers handling
         * every broadcast.
         */
        fun register() {
            val intentFilter = IntentFilter(Intent.ACTION_WALLPAPER_CHANGED)
            intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED)
            val application = AicyManagerApplication.application
            application.registerReceiver(WallPaperChangeReceiver(), intentFilter)
        }
    }

    /**
     * Kept separate from initCardJob, so a wallpaper event only replaces the pending widget
     * refresh and never a pending card re-initialisation.
     */
    var job: Job? = null
    var initCardJob: Job? = null

    override fun onReceive(context: Context, intent: Intent) {
        Log.i("WallPaperChangeReceiver", "onReceive: ${intent.action}")
        when (intent.action) {
            Intent.ACTION_WALLPAPER_CHANGED -> {
                job?.cancelCatch()
                job = GlobalScope.launch {
                    delay(1000)
                    refreshWidget("wallpaper change")
                }
            }
            Intent.ACTION_CONFIGURATION_CHANGED -> {
                job?.cancelCatch()
                job =
                    GlobalScope.launch {
                        delay(1000)
                        refreshWidget("wallpaper change")
                    }
                initCardJob?.cancelCatch()
                initCardJob = GlobalScope.launch {
                    delay(1000)
                    initCardView()
                    refreshCard("configuration_changed")
                }
            }
        }
    }

    private fun initCardView() {
        // Does nothing when containerView is null; otherwise initCardView is handed to the
        // container's post instead of running on the coroutine's background thread.
        CardProcessor.containerView?.let {
            it.post {
                it.initCardView()
            }
        }
    }

}
