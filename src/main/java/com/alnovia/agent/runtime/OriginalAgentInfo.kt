/*
 * Parcelable set of four non-null strings; Parcelize generates writeToParcel and CREATOR from
 * them.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OriginalAgentInfo(
    val botId: String,
    val cozeUserId: String,
    val key: String,
    val connectorId: String
) : Parcelable
