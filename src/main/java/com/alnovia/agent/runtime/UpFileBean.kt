/*
 * Parcelable description of one file to upload, carried as an open file descriptor.
 */
package com.alnovia.agent.runtime

import android.os.ParcelFileDescriptor
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

/**
 * Parcelize generates the Parcel code; extra may be null.
 */
@Parcelize
data class UpFileBean(
    val key: String,
    val fileName: String,
    val fileDescriptor: ParcelFileDescriptor,
    val extra: HashMap<String, String>? = null
) : Parcelable {
}
