/*
 * Wraps the list of ActionInfo entries that make up one card.
 */
package com.alnovia.aicymanager.lib

data class CardInfo(val data: List<ActionInfo>)
