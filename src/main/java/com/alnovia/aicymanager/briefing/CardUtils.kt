package com.alnovia.aicymanager.briefing

import android.content.Context
import com.alnovia.aicymanager.briefing.timer.CommuteTimer

object CardUtils {
    /**
     * The whole text of an asset file.
     */
    fun getJsonFromAssets(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }

    /**
     * Who writes a card's text: the locally added commute card keeps its configured text, every
     * other card's text comes from the AI.
     */
    fun getLocalTextType(path: String): TextType =
        if (path == CommuteTimer.PATH) TextType.TYPE_LOCAL else TextType.TYPE_AI
}
