/*
 * Describes one permission entry: ability id, label, grant flag, allow type and level, as a
 * parcelable value.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AgentPermission(
    val abilityId: String,
    val label: String,
    val isGrant: Boolean,
    val allowType: PermissionAllowType,
    val level: PermissionLevel,
) : Parcelable
