/*
 * Parcelable description of one voice by name and style within a language.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * languageName defaults to empty when omitted.
 */
@Parcelize
data class VoiceInfo(
    val languageCode: String,
    val languageName: String = "",
    val name: String,
    val styleId: String
) : Parcelable
