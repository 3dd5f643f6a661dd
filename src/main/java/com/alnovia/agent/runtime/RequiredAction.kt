/*
 * Holds an action requirement: its type string and the tool outputs to submit.
 */
package com.alnovia.agent.runtime

data class RequiredAction(
    val submit_tool_outputs: SubmitToolOutputs,
    val type: String
)
