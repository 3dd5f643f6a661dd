/*
 * Ties each card layout to its DisplayCard and makes subclasses redraw when the tip changes.
 */
package com.alnovia.aicymanager.view

import android.content.Context
import android.widget.LinearLayout
import com.alnovia.aicymanager.data.DisplayCard

abstract class BaseCard(context: Context, var displayCard: DisplayCard) :
    LinearLayout(context) {
    abstract fun refreshTip(tip: String)
}
