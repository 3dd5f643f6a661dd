/*
 * Gson maps the "prompt" field of a JSON object onto this immutable holder.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class AgentPromptInfo(@SerializedName("prompt") val prompt: String)
