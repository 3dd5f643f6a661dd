/*
 * Holds one chat reply together with one chat request as a single Parcelable value.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
public data class ChatReplyAndRequst (
    val chatReply: ChatReplyInfo,
    val chatRequst: ChatRequestInfo,
    ): Parcelable
