/*
 * Holds each app's on/off state and the main switch, persisting them through SPUtils. Per-app
 * states are cached in a map filled once, from the configured app list, when the object is first
 * used. Setters write preferences and notify BriefingContext.
 */
package com.alnovia.aicymanager.policy

import com.alnovia.aicymanager.AicyManagerApplication.Companion.application
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefing.BriefingContext
import com.alnovia.aicymanager.utils.SPUtils

// Preferences store the inverse of each switch: true means switched off.
object SwitchStatus {

    const val KEY_TOTAL_SWITCH = "card_total_switch"

    private val status = HashMap<String, Boolean>()


    init {
        loadStatus()
    }

    private fun loadStatus() {
        val apps: List<String> = BriefingCache.config.app
        apps.forEach {
            // A missing preference reads as false, so an app with no stored value counts as on.
            status[it] = !SPUtils.getBoolean(application, it, false)
        }
    }


    /**
     * Returns the live map itself, so callers see later setSwitchStatus changes.
     */
    fun getStatus() = status

    fun isAppSwitchOn(key: String): Boolean {
        // Keys outside the app list loaded at init report off.
        return status[key] ?: false
    }

    /**
     * Not cached: read from preferences on each call.
     */
    fun isMainSwitchOn(): Boolean {
        val status = SPUtils.getBoolean(application, KEY_TOTAL_SWITCH, false)
        return !status
    }

    fun setMainSwitchStatus(status: Boolean) {
        SPUtils.putBoolean(application, KEY_TOTAL_SWITCH, !status)
        BriefingContext.notifyAllSwitch(status)
    }

    fun setSwitchStatus(key: String, status: Boolean) {
        SPUtils.putBoolean(application, key, !status)
        this.status[key] = status
        BriefingContext.notifyAppSwitch(key, status)
    }


}
