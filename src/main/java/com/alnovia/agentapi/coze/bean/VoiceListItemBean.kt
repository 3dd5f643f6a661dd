/*
 * Carries the same five fields as VoiceBean and is Parcelable through @Parcelize.
 */
package com.alnovia.agentapi.coze.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class VoiceListItemBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("lc")
    val languageCode: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("si")
    val styleId: String,
    @SerializedName("pa")
    val previewAudio: String
) : Parcelable
