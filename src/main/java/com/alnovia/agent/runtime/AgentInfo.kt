package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * AgentInfo
 * @param originalAgentId 原始 AgentId
 * @param platform 用于获取智能体的平台
 * @param agentId 智能体唯一标识
 * @param agentMode 智能体模式
 * @param createTime 智能体创建时间
 * @param description 智能体介绍
 * @param iconUrl 智能体头像地址
 * @param modelInfo 智能体模型信息
 * @param name 智能体名称
 * @param onboardingInfo 智能体引导信息
 * @param pluginInfoList 智能体插件列表
 * @param updateTime 智能体更新时间
 * @param version 智能体版本号
 * @param voiceDataList 智能体音色列表
 * @param agentUserName 智能体创建者用户名
 * @param agentUserId 智能体创建者用户 ID
 * @param agentConfigInfo 智能体配置信息
 */

@Parcelize
open class AgentInfo(
    val originalAgentId: String,
    val platform: Int,
    val agentId: String,
    val agentMode: Int,
    val createTime: Long,
    val description: String,
    val iconUrl: String,
    val modelInfo: ModelInfo?,
    val name: String,
    val onboardingInfo: OnboardingInfo?,
    val pluginInfoList: List<PluginInfo>?,
    val updateTime: Long,
    val version: String,
    val voiceDataList: List<VoiceInfo>?,
    val agentUserName: String,
    val agentUserId: String,
    val agentConfigInfo: AgentConfigInfo? = null,
    val hot: Int = 0
) : Parcelable {

}
