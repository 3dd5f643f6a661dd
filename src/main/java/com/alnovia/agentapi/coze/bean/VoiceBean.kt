/*
 * Holds one voice record that Gson fills from snake_case JSON keys such as language_code;
 * @Parcelize generates the Parcelable code, so it can be written to a Parcel.
 */
package com.alnovia.agentapi.coze.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class VoiceBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("language_code")
    val languageCode: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("style_id")
    val styleId: String,
    @SerializedName("preview_audio")
    val previewAudio: String
) : Parcelable
