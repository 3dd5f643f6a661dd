/*
 * Declares reads of boolean switches: the full key-to-flag map, a single key, or an all-on check.
 */
package com.alnovia.aicymanager.lib

import java.util.HashMap

interface IAppSwitch {
    fun getAllSwitch(): HashMap<String, Boolean>
    fun isAllAppSwitchOn(): Boolean
    fun isAppSwitchOn(key: String): Boolean
}
