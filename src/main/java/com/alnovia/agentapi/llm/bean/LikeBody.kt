/*
 * Request body with a user identifier and a rating string, both null until set.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

class LikeBody {
    /**用户标识，由开发者定义规则，需保证用户标识在应用内唯一。*/
    @SerializedName("user")
    var user: String? = null

    /**evaluation type*/
    @SerializedName("rating")
    var rating: String? = null
}
