/*
 * Parcelable pair of an integer type code and nullable string data.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class TypeDataBean(val type: Int, val data: String?) : Parcelable
