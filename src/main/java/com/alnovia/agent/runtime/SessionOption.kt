/*
 * Parcelable session settings, mutable; platform defaults to 2 and requestMode to 0.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class SessionOption(
    var agentId: String,
    var appKey: String,
    @Platform var platform: Int = 2,
    var userName: String,
    var pkgName: String,
    var requestMode: Int = 0
) : Parcelable
