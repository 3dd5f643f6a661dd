package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * @param name agent名字
 * @param iconUrl 图标
 * @param description 描述
 */
@Parcelize
data class AgentBuilderOption(
    val name: String,
    val iconUrl: String,
    val description: String
) : Parcelable
