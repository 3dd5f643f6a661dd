/*
 * Holds an agent's id, several optional strings and two integer settings, parcelable so it can
 * travel between Android components.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AgentOption(
    var agentId: String,
    var secretKey: String? = null,
    @Platform val platform:Int = 2,
    var data: String? = null,
    var token: String? = null,
    var tag: String? = null,
    var requestMode: Int = 0
) : Parcelable
