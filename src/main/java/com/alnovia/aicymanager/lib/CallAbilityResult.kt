/*
 * Outcome of an ability call: a success flag, optional FuncInfo data and optional error text.
 */
package com.alnovia.aicymanager.lib

data class CallAbilityResult(
     val isSuccess: Boolean,
     val data: FuncInfo?=null,
     val error: String?=null
)
