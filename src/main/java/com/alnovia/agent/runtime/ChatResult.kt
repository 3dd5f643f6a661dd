/*
 * A two-valued result type whose only cases are SUCCESS and FAIL.
 */
package com.alnovia.agent.runtime

enum class ChatResult {
    SUCCESS,
    FAIL
}
