/*
 * Text and request helpers for the briefing: one keeps a line's last character from wrapping
 * alone, the other assembles the string map of request fields.
 */
package com.alnovia.aicymanager.briefing

import org.json.JSONArray
import org.json.JSONObject

object Util {
    fun avoidOrphan(text: String): String {
        val zero_width_word_joiner = "\u2060"
        // Strings shorter than two characters are returned unchanged, because there is no pair to
        // join.
        if (text.isEmpty() || text.length < 2) {
            return text
        }
        val sb = StringBuilder(text)
        sb.insert(text.length - 1, zero_width_word_joiner)
        return sb.toString()
    }

    fun createParameter(
        time: String,
        locationInfo: String,
        weather: String?,
        data: Array<BizCardInfo>?,
        userData: String?,
        memory: Map<*, *>?
    ): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        val spaceTime = """
            {
               "当前时间": "$time"
               
            }
        """.trimIndent()
        val widgetData = JSONArray()
        // Drops cards whose data is null, empty or the literal "[]"; if nothing remains,
        // "widgetData" is still set to "[]".
        data?.filter { !it.data.isNullOrEmpty() && "[]" != it.data }
            ?.forEach {
                val w = JSONObject()
                w.put("name", it.name)
                w.put("desc", it.data)
                widgetData.put(w)
            }
        hashMap["spaceTime"] = spaceTime

        // "weather" is added only when non-null, and "userData" only when non-empty; absent inputs
        // leave those keys out.
        if(weather!=null){
            hashMap["weather"] = weather
        }

        hashMap["widgetData"] = widgetData.toString()
        if (!userData.isNullOrEmpty()) {
            hashMap["userData"] = userData
        }
        if (memory != null) {
            // Non-null memory is serialized as one JSON object string under "userMemory".
            val jsonObject = JSONObject(memory)
            if (jsonObject.toString().isNotEmpty()) {
                hashMap["userMemory"] = jsonObject.toString()
            }
        }

        return hashMap
    }
}
