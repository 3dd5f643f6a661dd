package com.alnovia.agentapi.common

import com.google.gson.annotations.SerializedName

/**
 * 插件
 */
data class PluginBean(
    @SerializedName("api_info_list")
    val apiInfoList: List<ApiBean>,
    @SerializedName("description")
    val description: String,
    @SerializedName("icon_url")
    val iconUrl: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("plugin_id")
    val pluginId: String,
)
