/*
 * Pairs a flow identifier with the function calls that belong to it.
 */
package com.alnovia.aicymanager.lib

data class FuncCallInfo(
    val flowId: String,
    val funcs: List<FuncInfo>,
)
