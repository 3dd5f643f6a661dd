package com.alnovia.ai.edge.component.combine.summarize

/**
 * The agent of each task type: the key that a remote request carries with its type (ParaData.key,
 * the remote config's secretKey).
 */
object AgentType {
    val AGENT_TYPE_MAP: Map<Int, String> = mapOf(
        10 to "sms_parse",
        14 to "text_composition",
        24 to "translate",
        25 to "polish",
        26 to "summarize",
        27 to "recorrect",
        28 to "continue_write",
        29 to "reply_message",
        30 to "write_with_description",
    )
}
