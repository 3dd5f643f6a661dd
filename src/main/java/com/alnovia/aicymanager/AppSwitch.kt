/*
 * Implements IAppSwitch by forwarding each query to SwitchStatus, for the main switch, per-app
 * switches and the full map.
 */
package com.alnovia.aicymanager

import com.alnovia.aicymanager.lib.IAppSwitch
import com.alnovia.aicymanager.policy.SwitchStatus

object AppSwitch: IAppSwitch {
    override fun getAllSwitch(): HashMap<String, Boolean> {
        return SwitchStatus.getStatus()
    }

    override fun isAllAppSwitchOn(): Boolean {
        return SwitchStatus.isMainSwitchOn()
    }

    override fun isAppSwitchOn(key: String): Boolean {
        return SwitchStatus.isAppSwitchOn(key)
    }
}
