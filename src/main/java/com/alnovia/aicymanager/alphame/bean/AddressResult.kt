/*
 * Pairs an Int code with an optional AddressInfo, keyed for Gson.
 */
package com.alnovia.aicymanager.alphame.bean

import com.google.gson.annotations.SerializedName

data class AddressResult(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("addressInfo")
    val addressInfo: AddressInfo?
)
