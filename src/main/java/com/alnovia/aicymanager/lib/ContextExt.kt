/*
 * Routes a named voice ability and its JSON parameter string. The AI search name starts a search
 * activity with a keyword taken from that JSON. Any other name is sent as a broadcast to the voice
 * assistant package.
 */
package com.alnovia.aicymanager.lib

import android.content.Context
import android.content.Intent

import org.json.JSONObject

const val phone_aicy_ai_search = "phone_aicy_ai_search"

/**
 * Errors while building or starting the intent are only logged.
 */
fun aiSearch(context: Context, keyword: String) {
    try {
        AicyLogger.logi("keyword:$keyword")
        val itSearch = Intent("com.meizu.voiceassistant.action.AI_SEARCH");
        itSearch.putExtra("voice_entrance", "Power_AI_Search");
        itSearch.putExtra("Key_Word", keyword);
        itSearch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivityCatch(itSearch);
    } catch (e: Exception) {
        AicyLogger.logi("aiSearch error:$e")
    }
}


fun String.voiceAbility(context: Context, paramter: String) {
    AicyLogger.logi("voiceAbility,${this}:${paramter}")
    // Only this exact name takes the activity path, and the return skips the broadcast.
    if (this == phone_aicy_ai_search) {
        try {
            // A missing Key_Word does not throw; malformed JSON does, and is only logged.
            val keyword = JSONObject(paramter).optString("Key_Word")
            aiSearch(context, keyword)
        } catch (e: Exception) {
            AicyLogger.loge("aiSearch error:$e")
        }
        return;
    }
    AicyLogger.logi("voiceAbility,sendbroadcast:${paramter} ")
    val intent = Intent("com.meizu.voiceassistant.action.SCENE_ENGINE")
    intent.setPackage("com.meizu.voiceassistant")
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Lets the broadcast reach the package even while it is in the stopped state.
    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
    intent.putExtra("show_ui", true)
    intent.putExtra("tts", false)
    // The raw parameter string is passed on unparsed.
    intent.putExtra("input_model", paramter)
    context.sendBroadcast(intent)

}
