/*
 * Gson model of one API entry: it reads the snake_case key api_id into apiId, plus name and
 * description.
 */
package com.alnovia.agentapi.common

import com.google.gson.annotations.SerializedName

data class ApiBean(
    @SerializedName("api_id")
    val apiId: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("name")
    val name: String,
)
