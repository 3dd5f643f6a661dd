package com.alnovia.agent.runtime

data class ToolCall(
    val function: Function,
    val id: String,
    val type: String
)
