/*
 * Pairs a date string with a nullable string and a boolean flag.
 */
package com.alnovia.aicymanager.data

data class DatePairBean(
    val date: String,
    val pair: Pair<String?, Boolean>
)
