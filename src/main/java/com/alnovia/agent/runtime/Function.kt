/*
 * Immutable pair of a function name and its arguments, held as one string.
 */
package com.alnovia.agent.runtime

data class Function(
    val arguments: String,
    val name: String
)
