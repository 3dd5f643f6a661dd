/*
 * Builds the styled withdrawal notice text and the delete-request payload used by the policy SDK.
 * Each withdrawMessage variant formats one of four resource templates with the privacy-policy
 * title, and the account variants also pass the account-center name. The variant then hands the
 * result to policyWithdrawCustomTerms, which appends a fixed notice and marks up substrings in one
 * SpannableStringBuilder. searchAllIndex finds every position of the policy title, so each
 * occurrence becomes a link that opens the policy, while the account-center name and the notice
 * are styled only at their first occurrence. getDeleteInfoListFromServiceConfig is separate and
 * turns "phone" service configs into DeleteInfoBean entries whose fields are JSON built with Gson.
 */
package com.meizu.flyme.policy.sdk.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.meizu.flyme.policy.sdk.PolicySdk
import com.meizu.flyme.policy.sdk.R
import com.meizu.flyme.policy.sdk.bean.DeleteInfoBean
import com.meizu.flyme.policy.sdk.bean.KeyInfo
import com.meizu.flyme.policy.sdk.bean.PolicyServiceConfigBean

object PolicySdkStringUtils {
    /**
     * Opened in a browser when the account-center text in the withdrawal message is tapped.
     */
    const val ACCOUNT_CENTER_URL = "https://accounts.vendor.example/fac.html?source=config"

    /**
     * Returns the start offsets of chars, searching left to right and resuming one character past
     * each match, so overlapping matches count. For example, "aaa" searched for "aa" gives [0, 1].
     * Null or empty content returns an empty list.
     */
    fun searchAllIndex(content: String?, chars: String): MutableList<Int> {
        val result = mutableListOf<Int>()
        if (content.isNullOrEmpty()) {
            return result
        }
        var indexOf = content.indexOf(chars)
        while (indexOf != -1) {
            result.add(indexOf)
            indexOf = content.indexOf(chars, indexOf + 1)
        }
        return result
    }

    /**
     * Offsets found in newWithdrawMsg are valid span positions because richText holds exactly that
     * string.
     */
    fun policyWithdrawCustomTerms(context: Context, withdrawMsg: String): CharSequence {
        val richText = SpannableStringBuilder()

        val policySdkAccountPpTitle = context.getString(R.string.policy_sdk_account_pp_title)

        val policySdkAccountPpMessage = context.getString(R.string.policy_sdk_account_pp_message)

        val policySdkAccountCenter = context.getString(R.string.policy_sdk_account_center)

        val policySdkWithdrawTextNotify = context.getString(R.string.policy_sdk_withdraw_text_notify)

        // Because the notice is appended, the check before the notice styling always passes.
        // indexOf there still finds the first occurrence, which lies inside withdrawMsg if the
        // same text appears there too.
        val newWithdrawMsg = withdrawMsg + policySdkWithdrawTextNotify

        richText.append(newWithdrawMsg)

        // Every occurrence of the policy title gets both a text-appearance span and a click span,
        // unlike the account-center name below.
        if (newWithdrawMsg.contains(policySdkAccountPpMessage)) {
            val indexList = searchAllIndex(newWithdrawMsg, policySdkAccountPpMessage)

            // The two span flags differ only in how later insertions at a span's start edge are
            // absorbed; both flags extend the span over text typed at its end.
            indexList.forEach { index ->
                richText.setSpan(
                    TextAppearanceSpan(
                        context,
                        com.meizu.colorthemes.R.style.TextAppearance_Flyme_Body_Medium
                    ),
                    index,
                    index + policySdkAccountPpMessage.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )

                richText.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        // Passes the policy title and the "pp" key to
                        // PolicySdk.openPolicyByMethod, using the Context captured when the text
                        // was built.
                        PolicySdk.openPolicyByMethod(
                            context,
                            true,
                            policySdkAccountPpTitle,
                            "pp",
                        )
                    }

                    // Removes the default link underline. The color is changed only when
                    // isPolestar is true; otherwise the link keeps the color set by super.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                        if (PolicySdkToolsUtils.isPolestar()) {
                            ds.color = ContextCompat.getColor(
                                context,
                                com.meizu.colorthemes.R.color.fd_sys_color_primary_polestar
                            )
                        }
                    }
                }, index, index + policySdkAccountPpMessage.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        }

        // Only the first occurrence of the account-center name becomes a link.
        if (newWithdrawMsg.contains(policySdkAccountCenter)) {
            val index = newWithdrawMsg.indexOf(policySdkAccountCenter)

            richText.setSpan(
                TextAppearanceSpan(
                    context,
                    com.meizu.colorthemes.R.style.TextAppearance_Flyme_Body_Medium
                ),
                index,
                index + policySdkAccountCenter.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )

            richText.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    PolicySdkToolsUtils.startBrowser(context, ACCOUNT_CENTER_URL)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    if (PolicySdkToolsUtils.isPolestar()) {
                        ds.color = ContextCompat.getColor(
                            context,
                            com.meizu.colorthemes.R.color.fd_sys_color_primary_polestar
                        )
                    }
                }
            }, index, index + policySdkAccountCenter.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        // The notice is restyled with a label appearance and an explicit color, and it is not
        // clickable.
        if (newWithdrawMsg.contains(policySdkWithdrawTextNotify)) {
            val index = newWithdrawMsg.indexOf(policySdkWithdrawTextNotify)

            richText.setSpan(
                TextAppearanceSpan(
                    context,
                    com.meizu.colorthemes.R.style.TextAppearance_Flyme_Label_Medium
                ),
                index,
                index + policySdkWithdrawTextNotify.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )

            richText.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        com.meizu.colorthemes.R.color.fd_sys_color_on_surface_default
                    )
                ),
                index,
                index + policySdkWithdrawTextNotify.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        return richText
    }

    fun withdrawCheckMessage(context: Context): String {
        return context.getString(R.string.policy_sdk_withdraw_check_message)
    }

    fun withdrawCheckMessageAccount(context: Context): String {
        return context.getString(R.string.policy_sdk_withdraw_check_message_account)
    }

    /**
     * The template without an account takes only the policy title, so the account-center check
     * later finds a match only if the template text itself contains that name.
     */
    fun withdrawMessage(context: Context): CharSequence {
        return policyWithdrawCustomTerms(
            context,
            String.format(
                context.getString(R.string.policy_sdk_withdraw_text_not_basic_not_account),
                context.getString(R.string.policy_sdk_account_pp_title)
            )
        )
    }

    /**
     * Also fills in the account-center name, which gives policyWithdrawCustomTerms the second link
     * target.
     */
    fun withdrawMessageAccount(context: Context): CharSequence {
        return policyWithdrawCustomTerms(
            context,
            String.format(
                context.getString(R.string.policy_sdk_withdraw_text_not_basic_has_account),
                context.getString(R.string.policy_sdk_account_pp_title),
                context.getString(R.string.policy_sdk_account_center)
            )
        )
    }

    fun withdrawMessageBasic(context: Context): CharSequence {
        return policyWithdrawCustomTerms(
            context,
            String.format(
                context.getString(R.string.policy_sdk_withdraw_text_basic_not_account),
                context.getString(R.string.policy_sdk_account_pp_title)
            )
        )
    }

    fun withdrawMessageBasicAccount(context: Context): CharSequence {
        return policyWithdrawCustomTerms(
            context,
            String.format(
                context.getString(R.string.policy_sdk_withdraw_text_basic_account),
                context.getString(R.string.policy_sdk_account_pp_title),
                context.getString(R.string.policy_sdk_account_center)
            )
        )
    }

    /**
     * Configs whose business type is not exactly "phone" are skipped, so an empty list or a list
     * with no phone entries gives an empty result.
     */
    fun getDeleteInfoListFromServiceConfig(
        context: Context,
        policyServiceConfigList: List<PolicyServiceConfigBean>
    ): List<DeleteInfoBean> {
        val list = mutableListOf<DeleteInfoBean>()

        // One Gson instance serializes every map and KeyInfo in the loop.
        val gson = Gson()

        policyServiceConfigList.forEach { bean ->
            if (bean.getBusinessType() == "phone") {
                // Example: idType "b&a" splits and sorts to ["a","b"], giving the JSON
                // {"a":"","b":""}. The sort fixes the key order, because mutableMapOf keeps
                // insertion order. Duplicate ids collapse into one key, and an empty idType yields
                // the single key "".
                val idList = bean.getIdType().split("&").sorted()
                val idMap = mutableMapOf<String, String>().apply {
                    idList.forEach { idString ->
                        this[idString] = ""
                    }
                }
                // Serialized on its own, so manifestMetaData holds JSON such as
                // {"provider":"<package name>"} as a string that is escaped again inside the
                // KeyInfo JSON.
                val othersMap = hashMapOf<String, String>().apply {
                    this["provider"] = context.packageName
                }
                val others = gson.toJson(othersMap)
                // packageName, versionCode and targetSdkVersion are the same for every entry; only
                // manifestMetaData depends on the Context.
                val keyInfo = gson.toJson(
                    KeyInfo(
                        packageName = "",
                        versionCode = "-1",
                        targetSdkVersion = "-1",
                        manifestMetaData = others
                    )
                )
                // The string template turns whatever getServiceId returns into text for the
                // serviceId field.
                list.add(
                    DeleteInfoBean(
                        serviceId = "${bean.getServiceId()}",
                        idType = gson.toJson(idMap),
                        keyInfo = keyInfo
                    )
                )
            }
        }

        return list
    }
}
