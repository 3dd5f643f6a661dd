/*
 * Parcelable failure with a required code; the message and the mutable extra default to null.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class FailInfo(val code: Int, val message: String? = null, var extra:Parcelable? = null):Parcelable
