package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 标记提问结果
 */
@Parcelize
data class QueryResultBean(
    val isQueried: Boolean
) : Parcelable
