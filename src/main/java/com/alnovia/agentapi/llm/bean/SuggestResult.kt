/*
 * Response type holding the inherited ErrorResult fields plus a string list under value.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class SuggestResult : ErrorResult() {
    @SerializedName("value")
    var value: ArrayList<String>? = null
}
