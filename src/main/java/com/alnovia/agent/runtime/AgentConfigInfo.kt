package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * @param agentId 对应的智能体id
 * @param platform 智能体创建所属平台
 * @param voiceId 音色id
 */
@Parcelize
data class AgentConfigInfo(
    val platform: Int,
    val agentId: String,
    val voiceId: String
) : Parcelable
