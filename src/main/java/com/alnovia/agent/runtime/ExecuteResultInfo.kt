/*
 * Parcelable execution outcome: a success flag plus an optional Parcelable payload that defaults
 * to null.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class ExecuteResultInfo(val isSuccess:Boolean, val data:Parcelable? = null):Parcelable
