/*
 * Holds one address record whose JSON keys match the property names for Gson, with every field
 * nullable.
 */
package com.alnovia.aicymanager.alphame.bean

import com.google.gson.annotations.SerializedName

data class AddressInfo(
    @SerializedName("district")
    val district: String?,
    @SerializedName("location")
    val location: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("type")
    val type: Int?
)
