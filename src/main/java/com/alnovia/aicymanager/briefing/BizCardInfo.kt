/*
 * Card record for a package, holding display data plus agent tips and tools. Cards sort by level,
 * equality compares hashes derived from toKey(), and copyAicyAttr and updateAgentData overwrite
 * the mutable agent fields in place.
 */
package com.alnovia.aicymanager.briefing

import android.text.TextUtils
import com.alnovia.aicymanager.sdk.WidthModel

data class BizCardInfo(
    val path: String,
    val pkg: String,
    var name: String,
    var isActive: Boolean = true,
    val data: String? = null,
    val widthModel: WidthModel = WidthModel.Full,
    val height: Int = -1,
    var tips: String? = null,
    var tools: ArrayList<Tool>? = null,
    var tag: String? = null,
    var level: Int = 3,
    var title: String? = null,
    var expiry: Long = -1,
    var isLocalAdd: Boolean = false,
    var updateTime: Long? = null,
) : Comparable<BizCardInfo> {
    /**
     * Ascending by level: level 1 versus 3 gives -2, so level 1 sorts first.
     */
    override fun compareTo(other: BizCardInfo): Int {
        return level - other.level;
    }

    /**
     * Takes tips, the same tools list, level and isLocalAdd from the old card and stamps
     * updateTime; null input changes nothing. Returns this.
     */
    fun copyAicyAttr(oldBizCardInfo: BizCardInfo?): BizCardInfo {
        if (oldBizCardInfo != null) {
            this.tips = oldBizCardInfo.tips
            this.tools = oldBizCardInfo.tools
            this.level = oldBizCardInfo.level
            this.isLocalAdd = oldBizCardInfo.isLocalAdd
            this.updateTime = System.currentTimeMillis()
        }
        return this
    }

    override fun equals(other: Any?): Boolean {
        return this.hashCode().equals(other?.hashCode())
    }

    override fun hashCode(): Int {
        return toKey().hashCode()
    }

    fun updateAgentData(
        tips: String,
        action: String?,
        query: String?,
        title: String? = null,
        isLocalAdd: Boolean = false,
        time: Long = System.currentTimeMillis()
    ) {
        this.tips = tips
        // An action that is null, blank or the literal "无" leaves tools null; otherwise tools
        // holds one Tool, with a blank or "无" query passed as null.
        this.tools = action?.let {
            var tool: Tool? = null
            if (!TextUtils.isEmpty(it.trim()) && !it.trim().equals("无")) {
                tool = it.toTool(
                    if ("无".equals(query?.trim())
                        || TextUtils.isEmpty(query?.trim())
                    ) null else query
                )
            }
            tool?.let { t: Tool -> arrayListOf(t) }
        }
        this.title = title
        this.isLocalAdd = isLocalAdd
        this.updateTime = time;
    }
}
