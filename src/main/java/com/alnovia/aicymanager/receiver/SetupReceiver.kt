/*
 * On a setup broadcast, runs the post-agreement setup in a GlobalScope coroutine so onReceive
 * returns at once. The block passed to checkSetup runs three steps in order: the policy agreement
 * work, then initAfterPolicy, then a card refresh.
 */
package com.alnovia.aicymanager.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.alnovia.aicymanager.AicyManagerApplication
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.policy.PolicyUtils
import com.alnovia.aicymanager.widget.refreshCard

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SetupReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AicyLogger.logi("setup receiver")
        GlobalScope.launch {
            try {
                (context?.applicationContext as? AicyManagerApplication)?.apply {

                    checkSetup {
                        AicyLogger.logi("agree  setup start")
                        try {
                            PolicyUtils.runAfterAgree(this)
                            initAfterPolicy()
                            refreshCard("card privacy policy")
                            AicyLogger.logi("agree  setup end")
                        } catch (e: Exception) {
                            AicyLogger.logi("agree setup error:$e")
                        }
                    }
                }
            } catch (e: Exception) {
                AicyLogger.loge("SetupReceiver error:$e")
            }
        }
    }
}
