/*
 * Pairs an agent id with an array of permission strings, parcelable.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AgentPermissions(val agentId: String, val pers: Array<String>) : Parcelable
