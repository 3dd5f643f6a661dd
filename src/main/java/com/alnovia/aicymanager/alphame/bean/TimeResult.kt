/*
 * Wraps an optional TimeInfo with an Int code under Gson keys.
 */
package com.alnovia.aicymanager.alphame.bean

import com.google.gson.annotations.SerializedName

data class TimeResult(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("timeInfo")
    val timeInfo: TimeInfo?
)
