/*
 * Builds a shortcut id from an agent id and a platform number, and removes the matching long-lived
 * shortcut. A failure is logged, not thrown.
 */
package com.alnovia.agent.runtime

import android.content.Context
import android.content.pm.ShortcutManager

object AgentUtil {

    fun shortCutId(agentId: String,platform:Int):String{
        // For example, agentId "a1" with platform 2 gives "agentId_a1_platform_2".
        return "agentId_${agentId}_platform_${platform}"
    }

    fun deleteShort(context: Context,agentId: String,platform:Int) {
        val shortcutId = shortCutId(agentId,platform)
        AgentLogger.logi("deleteShort:$shortcutId")
        try {
            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            // If the service is absent, !! throws, and the catch below logs it.
            shortcutManager!!.removeLongLivedShortcuts(listOf(shortcutId))
        }catch (e: Exception){
            AgentLogger.loge("deleteShort:$e")
        }
    }
}
