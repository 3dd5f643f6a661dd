/*
 * Mutable holder of summery and prologue text plus a card list.
 */
package com.alnovia.aicymanager.data

class DisplayInfo {
    var isDefaultSummery: Boolean = false
    var summery: String = ""
    var prologue: String = ""
    var cards: MutableList<DisplayCard> = mutableListOf()
}
