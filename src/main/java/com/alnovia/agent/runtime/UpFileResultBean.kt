/*
 * Parcelable result of an upload, holding an id and a URL.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UpFileResultBean(
    val id: String,
    val url: String
) : Parcelable
