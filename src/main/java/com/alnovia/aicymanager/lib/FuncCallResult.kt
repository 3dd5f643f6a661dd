/*
 * Pairs a flow id with the list of function calls for it.
 */
package com.alnovia.aicymanager.lib

data class FuncCallResult(val flowId: String, val funcs: List<FuncInfo>)
