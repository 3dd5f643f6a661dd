/*
 * Parcelable model id and name, so instances can travel in Android Bundles and Intents.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ModelInfo(
    val modelId: String,
    val modelName: String
) : Parcelable
