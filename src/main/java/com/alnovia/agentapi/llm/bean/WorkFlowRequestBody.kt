/*
 * Request body for running a workflow: client app details, string-to-string inputs, trace ID, type
 * code and user identifiers, written under their SerializedName keys.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

class WorkFlowRequestBody(
    @SerializedName("client_app_id") var clientAppId: String?,
    @SerializedName("client_package_name") var clientPackageName: String?,
    @SerializedName("inputs") var inputs: Map<String, String>?,
    /**
     * 链路跟踪
     * */
    @SerializedName("trace_id") var traceId: String?,
    /**
     * 使用type
     * */
    @SerializedName("type") var type: Int?,
    @SerializedName("uid") var uid: String?,
    /**用户标识，由开发者定义规则，需保证用户标识在应用内唯一。*/
    @SerializedName("user") var user: String?
) {
    /**
     * Not a constructor parameter, so every new instance sends blocking until this is reassigned.
     */
    @SerializedName("response_mode")
    var responseMode: String = "blocking"
}
