/*
 * Parcelable wrapper around a single nullable string value.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class StringBean(val data: String?) : Parcelable
