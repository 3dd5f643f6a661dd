/*
 * Keeps AgentAccountManager in step with the login state on each broadcast and publishes that
 * state on a shared flow. When logged in but holding no token, it refreshes the account only if
 * privacy was agreed, then emits true. When logged out, it clears the account and emits false.
 */
package com.alnovia.aicymanager.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class AccountReceiver : BroadcastReceiver() {

    private val TAG = "AccountReceiver"

    companion object {
        /**
         * With no replay or buffer, emit suspends until collectors take the value, and a value
         * emitted while nothing collects is dropped.
         */
        val loginStatus: MutableSharedFlow<Boolean> = MutableSharedFlow<Boolean>()
    }

    private fun hasAgreePrivacy(context: Context): Boolean {
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        return sp.getBoolean("PRIVACY_KEY", false)
    }

    private suspend fun notify(status: Boolean) {
        loginStatus.emit(status)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val isLogin = AgentAccountManager.INSTANCE.isLoggedIn()
        val privacyAgree = hasAgreePrivacy(context)
        Log.i(TAG, "onReceive action:${intent.action} isLogin:$isLogin hasAgreePrivacy:$privacyAgree")
        if (isLogin) {
            // Nothing to do when a token is already present
            if (!AgentAccountManager.INSTANCE.token.isNullOrEmpty()) return
            if (privacyAgree) {
                AgentAccountManager.INSTANCE.update()
            }
            // A fresh scope per broadcast lets the suspending emit finish after onReceive has
            // returned.
            CoroutineScope(Dispatchers.Main).launch {
                notify(true)
            }
        } else {
            AgentAccountManager.INSTANCE.clear()
            CoroutineScope(Dispatchers.Main).launch {
                notify(false)
            }
        }
    }

}
