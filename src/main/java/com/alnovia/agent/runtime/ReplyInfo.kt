/*
 * Parcelable reply with an integer code and an optional Parcelable payload, null by default.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReplyInfo(val code: Int, val data: Parcelable? = null) : Parcelable
