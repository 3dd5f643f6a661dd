package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * @param platform 技能所属平台
 * @param abilityId 技能id
 * @param description 智能体技能功能介绍
 * @param name 技能名
 */
@Parcelize
data class AbilityInfo(
    val platform: Int,
    val abilityId: String,
    val description: String,
    val name: String
) : Parcelable
