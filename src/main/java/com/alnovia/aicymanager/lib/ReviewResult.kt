/*
 * Pairs a flow id with a list of function call descriptions.
 */
package com.alnovia.aicymanager.lib

data class ReviewResult(val flowId: String, val functions: List<FuncInfo>)
