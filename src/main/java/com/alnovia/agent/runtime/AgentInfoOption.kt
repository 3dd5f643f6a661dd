package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * @param agentId 智能体 ID
 * @param platform 系统平台
 * @param token 用户 token
 * @param userId 用户 ID，String 格式
 */
@Parcelize
data class AgentInfoOption(
    var agentId: String,
    var platform: Int,
    var token: String,
    var userId: String
) : Parcelable
