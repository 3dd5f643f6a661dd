/*
 * Parcelable opening text plus suggested questions; the question list may be null.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OnboardingInfo(
    val prologue: String,
    val suggestedQuestions: List<String>?
) : Parcelable
