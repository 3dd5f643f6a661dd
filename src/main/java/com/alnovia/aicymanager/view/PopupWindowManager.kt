/*
 * Keeps at most one dropdown popup anchored below a view, runs a callback when its root is tapped,
 * and clears its fields when it closes. show() replaces any open popup. dismiss() and the dismiss
 * listener both reset the state, and performClick() lets code take the same path as a tap.
 */
package com.alnovia.aicymanager.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.alnovia.aicymanager.R
import p0.a_2

class PopupWindowManager {
    private var actionIgnorePopupWindow: PopupWindow? = null
    var popupView: View? = null
    var TAG: String = "PopupWindowManager"

    fun dismiss() {
        Log.i(TAG, "dismiss")
        actionIgnorePopupWindow?.dismiss()
        actionIgnorePopupWindow = null
        popupView = null
    }

    fun isShowing(): Boolean {
        // False when no popup has been created or after dismiss has cleared it.
        return actionIgnorePopupWindow?.isShowing ?: false
    }

    fun performClick() {
        // Does nothing unless a popup is held; otherwise it runs the same callback and dismissal
        // as a user tap.
        popupView?.findViewById<LinearLayout>(R.id.popup_window_root)?.performClick()
    }

    @SuppressLint("InflateParams")
    fun show(context: Context, ankerView: View, click: () -> Unit) {
        // Closes any earlier popup first, so only one window is ever held.
        actionIgnorePopupWindow?.dismiss()
        actionIgnorePopupWindow = null
        popupView = LayoutInflater.from(context).inflate(R.layout.action_more_popup_window, null)
        val widthPix = a_2.a(context, 168.0)

        actionIgnorePopupWindow = PopupWindow(
            popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            isOutsideTouchable = true
        }

        actionIgnorePopupWindow?.isFocusable = true
        actionIgnorePopupWindow?.animationStyle = 4

        // A tap runs click first, then dismiss, which also clears popupView.
        popupView?.findViewById<LinearLayout>(R.id.popup_window_root)?.setOnClickListener {
            click()
            dismiss()
        }

        // Closing by outside touch or back press also goes through dismiss(), so the fields are
        // reset however the popup closes.
        actionIgnorePopupWindow?.setOnDismissListener {
            Log.i(TAG, "setOnDismissListener")
            dismiss()
        }

        // Shift the popup left so its right edge lines up with the anchor's right edge
        actionIgnorePopupWindow?.showAsDropDown(ankerView, ankerView.width - widthPix, 0)
    }
}
