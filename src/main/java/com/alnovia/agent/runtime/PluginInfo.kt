/*
 * Parcelable plugin description; platform is a plain Int and abilityInfoList may be null.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
open class PluginInfo(
    val platform: Int,
    val abilityInfoList: List<AbilityInfo>?,
    val description: String,
    val iconUrl: String,
    val name: String,
    val pluginId: String
) : Parcelable
