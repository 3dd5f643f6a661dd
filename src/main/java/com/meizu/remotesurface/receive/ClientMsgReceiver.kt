/*
 * Handles connection-state broadcasts. Intents with the expected action and a "remote_type" extra
 * are mapped to connect or disconnect notifications on SurfaceManager, and the outcome is logged.
 */
package com.meizu.remotesurface.receive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.meizu.remotesurface.SurfaceManager

class ClientMsgReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "ClientMsgReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            if (!TextUtils.equals(it.action,"com.meizu.assistant.REMOTE_SERVICE")){
                return
            }
            // A missing extra defaults to -2, so it takes the error branch along with any value
            // other than 1 or -1.
            val result = when(it.getIntExtra("remote_type", -2)){
                1->{
                    SurfaceManager.INSTANCE.onClientConnect()
                    "client connect"
                }

                -1->{
                    SurfaceManager.INSTANCE.onClientDisconnect()
                    "client disconnect"
                }

                else->{
                    "receive error type"
                }
            }
            Log.i(TAG, result)
        }
    }
}
