package com.alnovia.ai.edge.component.flymellm

/**
 * Immutable bundle of a type, key, value map, app type and query.
 */
data class ParaData(
    val type: Int,
    val key: String,
    val value: Map<String, Any>,
    val appType: Int,
    val query: String,
)
