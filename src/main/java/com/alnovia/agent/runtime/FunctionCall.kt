/*
 * One function call: API and plugin ids, a string-to-string argument map, the name, the plugin
 * type and the thought text.
 */
package com.alnovia.agent.runtime

data class FunctionCall(
    val api_id: Long,
    val arguments: HashMap<String,String>,
    val name: String,
    val plugin_id: Long,
    val plugin_type: Int,
    val thought:String
)
