/*
 * Immutable tool call: display title, dispatch name and one string argument.
 */
package com.alnovia.aicymanager.briefing

data class Tool(val title:String,val name: String, val parameter: String)
