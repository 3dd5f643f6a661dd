/*
 * Applies the medium label text appearance to the whole SpannableString, logs its length and
 * returns the same instance, so calls can be chained.
 */
package com.alnovia.aicymanager.policy

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan

import com.alnovia.aicymanager.lib.AicyLogger

fun SpannableString.textAppearance(context: Context): SpannableString {
    setSpan(
        TextAppearanceSpan(
            context,
            R.style.TextAppearance_Flyme_Label_Medium
        ), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    AicyLogger.logi("len:" + this.length)
    return this
}
