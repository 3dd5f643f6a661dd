/*
 * Call description read by Gson, with api_id and plugin_id as Long, arguments as a
 * string-to-string map and plugin_type as an integer.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class FunctionCall (
    @SerializedName("api_id")
    val apiId : Long,
    @SerializedName("arguments")
    val arguments : HashMap<String, String>,
    @SerializedName("name")
    val name : String,
    @SerializedName("plugin_id")
    val pluginId : Long,
    @SerializedName("plugin_type")
    val pluginType : Int
)
