/*
 * Shows a right-side, half-width card built from the DisplayCard's tip and a frame that holds one
 * app widget host view.
 */
package com.alnovia.aicymanager.view

import android.annotation.SuppressLint
import android.appwidget.AppWidgetHostView
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.briefing.Util
import com.alnovia.aicymanager.data.DisplayCard

@SuppressLint("ViewConstructor")
class RightHalfCardView(context: Context, displayCard: DisplayCard) :
    BaseCard(context, displayCard) {
    var tipTextView: TextView

    private val widgetContainer: FrameLayout
    init {
        // The layout is attached to this view, and this view is the return value, so
        // right_half_card_view needs card_tip_text and widget_container.
        val rootView = LayoutInflater.from(context).inflate(R.layout.right_half_card_view, this, true)
        tipTextView = rootView.findViewById(R.id.card_tip_text)
        widgetContainer = rootView.findViewById(R.id.widget_container)

        tipTextView.text = Util.avoidOrphan(this.displayCard.tip)
    }

    override fun refreshTip(tip: String) {
        // Changes the DisplayCard object itself, so its other holders see the new tip too, then
        // redraws through avoidOrphan as init does.
        displayCard.tip = tip
        tipTextView.text = Util.avoidOrphan(displayCard.tip)
    }

    fun setWidgetView(view: AppWidgetHostView) {
        widgetContainer.addView(view)
    }
}
