/*
 * Mutable holder for one card to display, built either through its constructor or from a
 * BizCardInfo by the companion factory.
 */
package com.alnovia.aicymanager.data

import com.alnovia.aicymanager.briefing.BizCardInfo
import com.alnovia.aicymanager.sdk.WidthModel

class DisplayCard {
    var tip: String
    var packageName: String
    var providerCls: String
    var height: Int
    var widthModel: WidthModel
    var direction: ECardDirection
    var data: String

    /**
     * The data argument defaults to an empty string, so callers with no payload can leave it out.
     */
    constructor(
        tip: String,
        packageName: String,
        providerCls: String,
        height: Int,
        widthModel: WidthModel,
        direction: ECardDirection,
        data: String = ""
    ) {
        this.tip = tip
        this.packageName = packageName
        this.providerCls = providerCls
        this.height = height
        this.widthModel = widthModel
        this.direction = direction
        this.data = data
    }

    companion object {
        // 由 BizCardInfo 构建 DisplayCard
        fun fromBizCardInfo(cardInfo: BizCardInfo): DisplayCard {
            // Null tips and data become empty strings, and every card built here gets LEFT as its
            // direction.
            return DisplayCard(
                tip = cardInfo.tips ?: "",
                packageName = cardInfo.pkg,
                providerCls = cardInfo.path,
                height = cardInfo.height,
                widthModel = cardInfo.widthModel,
                direction = ECardDirection.LEFT,
                data = cardInfo.data ?: ""
            )
        }
    }
}
