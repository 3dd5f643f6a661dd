/*
 * Runs a Tool by its name: each call logs the tool as JSON, then dispatches on the name, with the
 * Context obtained through Koin.
 */
package com.alnovia.aicymanager.briefing

import android.content.Context

import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.aiSearch
import com.alnovia.aicymanager.lib.toGson

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object ToolContext : KoinComponent {

    fun executeTool(tool: Tool){
        AicyLogger.logi("executeTool:${tool.toGson()}")
        // Lazy Koin delegate, so the Context is resolved only when the matched branch first reads
        // it.
        val context by inject<Context>()
        // Only "ai_query" does anything; any other name is logged and then ignored.
        when (tool.name) {
            "ai_query" -> {
                aiSearch(context, tool.parameter)
            }
        }
    }
}
