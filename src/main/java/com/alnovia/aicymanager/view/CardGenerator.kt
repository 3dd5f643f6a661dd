/*
 * Builds the card view for a DisplayCard by picking a side and then a width, and puts the given
 * widget host view inside it before returning it.
 */
package com.alnovia.aicymanager.view

import android.appwidget.AppWidgetHostView
import android.content.Context
import android.widget.LinearLayout
import com.alnovia.aicymanager.data.DisplayCard
import com.alnovia.aicymanager.data.ECardDirection
import com.alnovia.aicymanager.sdk.WidthModel

fun createCard(context: Context, displayCard: DisplayCard, widget: AppWidgetHostView):
    LinearLayout {
    // Any direction other than LEFT gives a right-side card, and any width other than
    // WidthModel.Half gives a full card; for example, LEFT with Half gives LeftHalfCardView. The
    // return type is LinearLayout, so callers must cast to BaseCard to reach refreshTip.
    return if (displayCard.direction == ECardDirection.LEFT) {
        if (displayCard.widthModel == WidthModel.Half) {
            val view = LeftHalfCardView(context, displayCard)
            view.setWidgetView(widget)
            view
        } else {
            val view = LeftFullCardView(context, displayCard)
            view.setWidgetView(widget)
            view
        }
    } else {
        if (displayCard.widthModel == WidthModel.Half) {
            val view = RightHalfCardView(context, displayCard)
            view.setWidgetView(widget)
            view
        } else {
            val view = RightFullCardView(context, displayCard)
            view.setWidgetView(widget)
            view
        }
    }
}
