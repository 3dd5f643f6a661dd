/*
 * Turns a widget tap into a tool run: it reads the click payload from the launching intent, parses
 * the JSON into a Tool, hands it to ToolContext.executeTool, then closes without showing any
 * screen.
 */
package com.alnovia.aicymanager

import android.os.Bundle
import android.util.Log
import com.alnovia.aicymanager.briefing.Tool
import com.alnovia.aicymanager.briefing.ToolContext
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.gson
import flyme.support.v7.app.AppCompatActivity

class WidgetRouteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val packageName = intent.getStringExtra("package_name")
        val clickData = intent.getStringExtra("click_data")
        Log.i("WidgetRouteActivity", "onCreate: $packageName $clickData")
        if (clickData != null) {
            val tool: Tool? = try {
                // Malformed JSON is logged instead of crashing, and the null check below also
                // covers a parse that yields no Tool.
                gson.fromJson(clickData, Tool::class.java)
            } catch (e: Exception) {
                AicyLogger.logi("gson to bean error:$clickData -> ${Tool::class.java},error:$e")
                null
            }
            if (tool != null) {
                ToolContext.executeTool(tool)
            }
        }
        // Reached on every path, including missing or unparsable data.
        finish()
    }

}
