/*
 * Holds the list of tool calls; list entries may be null.
 */
package com.alnovia.agent.runtime

data class SubmitToolOutputs(
    val tool_calls: List<ToolCall?>
)
