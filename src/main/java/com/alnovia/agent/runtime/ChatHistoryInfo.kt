/*
 * A Parcelable pair of an agent id and its chat list, which may be null.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
public data class ChatHistoryInfo(
    val agentId: String,
    val data: List<ChatInfo>?
) : Parcelable
