/*
 * Parcelable holder of one string, with Parcelize generating the parcelling code.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class DataBean(val data:String):Parcelable
