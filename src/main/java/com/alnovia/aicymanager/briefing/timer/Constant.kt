/*
 * Holds the key under which workers receive the card path.
 */
package com.alnovia.aicymanager.briefing.timer

object Constant{
    const val PATH = "path"
}
