/*
 * Builds and shows the privacy-policy dialogs through PolicySdk: first-run consent, forced
 * re-consent after a policy update, and two withdrawal dialogs. Each method assembles a
 * SpannableStringBuilder from localized strings. Document titles in it become ClickableSpans that
 * open the matching document via PolicyUtils.open and are drawn in PolicyUtils.getMainColor. The
 * text and a click listener go to a PolicySdk factory, and the returned dialog is shown. The
 * listeners send the user's choice back into PolicyUtils (agreePrivacy, runAfterAgree,
 * agreeNewForce, clearAndExit, localWithdraw), into account verification, or to the upload of a
 * withdrawal record.
 */
package com.alnovia.aicymanager.policy

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.Util
import com.alnovia.aicymanager.lib.autoExit
import com.alnovia.aicymanager.lib.startActivityCatch
import com.meizu.flyme.policy.sdk.PolicySdk
import com.meizu.flyme.policy.sdk.dialog.PolicyPermissionDialogBuilder
import flyme.support.v7.app.n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A stateless singleton. Each method takes a Context per call and captures it in its spans and
 * listeners, so a shown dialog keeps that context reachable until it is dismissed.
 */
object PolicyDialog {

    /**
     * 主要功能：首次协议弹框，详见函数内部
     *
     * * 参数:
     * @param context : 上下文对象
     * @param onReject : 点击拒绝按钮事件回调
     * @param onAgreeClick : 点击同意按钮事件回调
     * @return Dialog
     */
    @MainThread
    fun showFirstDialog(
        context: Context,
        onReject : (()->Unit)? = null,
        onAgreeClick: (() -> Unit)? = null
    ): Dialog {
        AicyLogger.logi("showFirstDialog")
        val appName = context.getString(R.string.app_name)
        // Category keys handed to the SDK. They are the same identifiers PolicyUtils.open takes
        // for each document link, and PolicyUtils.aiup is used as it stands.
        val array = arrayOf("pp", "up", PolicyUtils.aiup)
        // The dialog body comes from PolicyUtils.getPrivacyDialogContent, not from getCustomTerms
        // below.
        val content = PolicyUtils.getPrivacyDialogContent(context)
        val dialog = PolicySdk.showCustomPolicyDialogRecord(
            context,
            false,
            null,
            null,
            appName,
            null,
            content,
            array,
            "",
            object : com.meizu.flyme.policy.sdk.dialog.PolicyPermissionDialogBuilder.OnPermissionClickListener {
                override fun onPermissionClick(
                    dialog: DialogInterface?,
                    isClickAlwaysDeny: Boolean,
                    isAllow: Boolean
                ) {
                    AicyLogger.logi("showFirstDialog, allow=$isAllow")
                    // On allow, the order is: timestamp recorded, agreement stored as true,
                    // PolicyUtils.runAfterAgree, caller callback, dismiss. The caller's callback
                    // therefore runs after the agreement has been persisted and the post-agree
                    // work has started.
                    if (isAllow) {
                        Util.recordTimestamp(context)
                        PolicyUtils.agreePrivacy(true)
                        PolicyUtils.runAfterAgree(context)
                        onAgreeClick?.invoke()
                        dialog?.dismiss()
                    } else {
                        onReject?.invoke()
                        dialog?.dismiss()
                        PolicyUtils.agreePrivacy(false)
                        PolicyUtils.clearAndExit(context)
                    }
                }
            }
        )
        // Set in the show listener because an alert-style dialog's getButton returns null until
        // the dialog has been created, so the label change must wait for that point.
        dialog?.setOnShowListener {
            dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.text = context.getString(R.string.policy_cancel)
        }
        dialog?.show()
        return dialog
    }

    /**
     * 主要功能：获取首次协议弹框内容，详见函数内部
     *
     * * 参数:
     * @param context : 上下文对象
     * @return CharSequence
     */
    private fun getCustomTerms(context: Context): CharSequence {
        val s1 = SpannableString(context.getString(R.string.home_policy_first_tip_1))
        val s2 = SpannableString(context.getString(R.string.home_policy_tip2))
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next to this piece from inheriting the
        // link.
        s2.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val name = context.getString(R.string.privacy_policy)
                PolicyUtils.open(context, "pp", name)
            }

            // Replaces the default link look with the theme main colour and no underline. Every
            // clickable span in this object repeats this styling.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = PolicyUtils.getMainColor(context)
                ds.isUnderlineText = false
            }
        }, 0, s2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val s3 = SpannableString(context.getString(R.string.home_policy_first_tip_2))
        val s4 = SpannableString(context.getString(R.string.home_policy_tip5))
        s4.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val name = context.getString(R.string.up_agreement)
                PolicyUtils.open(context, "up", name)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = PolicyUtils.getMainColor(context)
                ds.isUnderlineText = false
            }
        }, 0, s4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // An ideographic comma separates the second and third links.
        val s5 = SpannableString("、")
        val s6 = SpannableString(context.getString(R.string.home_policy_tip6))
        s6.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val name = context.getString(R.string.ai_up_agreement)
                PolicyUtils.open(context, PolicyUtils.aiup, name)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = PolicyUtils.getMainColor(context)
                ds.isUnderlineText = false
            }
        }, 0, s6.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val s7 = SpannableString(context.getString(R.string.home_policy_first_tip_3))

        // The append order fixes the reading order. SpannableStringBuilder keeps each piece's
        // spans, moved to their new offsets.
        return SpannableStringBuilder()
            .append(s1)
            .append(s2)
            .append(s3)
            .append(s4)
            .append(s5)
            .append(s6)
            .append(s7)
    }

    /**
     * 主要功能：最新政策 FORCE 检测
     *
     * * 参数:
     * @param context : 上下文对象
     * @param onAgreeClick : 点击同意按钮事件回调
     * @return Dialog
     */
    @MainThread
    fun showNewestDialog(
        context: Context,
        onReject: (()->Unit)? = null,
        onAgreeClick: (() -> Unit)? = null,
    ):Dialog?{
        AicyLogger.logi("showNewestDialog")
        val appName = context.getString(R.string.app_name)
        val content = SpannableStringBuilder()
        content.append(SpannableString(context.getString(R.string.we_update)))
        // Each entry supplies type (the category key), nameId (the title string resource) and key
        // (used to look up update text).
        val updateForceType = PolicyUtils.getUpdateForceType()
        // No forced types is treated as nothing to re-agree to: the agree callback runs at once,
        // no dialog is built, and null is returned, so callers must handle a null dialog.
        if (updateForceType.isNullOrEmpty()){
            AicyLogger.logi("_type null auto agree")
            onAgreeClick?.invoke()
            return null
        }
        // The category keys are passed to the SDK in the same order the titles appear in the text.
        val categoryList = updateForceType.map {
            return@map it.type
        }.toTypedArray()

        AicyLogger.logi("showNewestDialog categoryList:${categoryList.toList()}")

        // Joining rule for the titles. For a count of 1, nothing is added. For 2 items A and B the
        // text is 《A》and《B》. For 3 items A, B and C, index 0 adds "、", index 1 (segCount - 2) adds
        // the "and" string, and index 2 adds nothing, giving 《A》、《B》and《C》.
        val segCount = updateForceType.size
        updateForceType.forEachIndexed{ index, it ->
            val str = SpannableString("《" + context.getString(it.nameId) + "》")
            str.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    PolicyUtils.open(context, it.type, context.getString(it.nameId))
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = PolicyUtils.getMainColor(context)
                    ds.isUnderlineText = false
                }
            }, 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.append(str)
            if (segCount == 2){ // 2份政策加and，3份政策加顿号
                if (index == 0){
                    content.append(context.getString(R.string.policy_and))
                }
            }else if (segCount >= 3){  //3或者更多政策的时候 加顿号，倒数第二份后加and
                if (index < segCount - 2){
                    content.append("、")
                }else{
                    if (index == segCount - 2){
                        content.append(context.getString(R.string.policy_and))
                    }
                }
            }
        }
        content.append(SpannableString(context.getString(R.string.please_agree)))

        // Second pass over the same list. Only items whose PolicyUtils.getUpdateText(key) is
        // non-empty add a block: a blank line, current_ver, the title link again, the update_text
        // label, then the update text itself. Items without text add nothing.
        updateForceType.forEach {
            if (!PolicyUtils.getUpdateText(it.key).isNullOrEmpty()){
                content.append("\n\n")
                content.append(SpannableString(context.getString(R.string.current_ver)))
                val uvStr = SpannableString("《" + context.getString(it.nameId) + "》")
                uvStr.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        PolicyUtils.open(context, it.type, context.getString(it.nameId))
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = PolicyUtils.getMainColor(context)
                        ds.isUnderlineText = false
                    }
                }, 0, uvStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                content.append(uvStr)
                content.append(SpannableString(context.getString(R.string.update_text)))
                content.append(PolicyUtils.getUpdateText(it.key))
            }
        }

        // The listener's third argument is a Boolean allow flag. The cancel and agree labels are
        // passed here directly, unlike the first dialog, which relabels its negative button after
        // show.
        val dialog = PolicySdk.showNewestDialog(
            context, "", appName, categoryList, true, content,
            context.getString(R.string.policy_cancel),
            context.getString(R.string.policy_agree),
            object : n.h {
                override fun onPermissionClick(
                    dialog: DialogInterface?,
                    isClickAlwaysDeny: Boolean,
                    isAllow: Boolean
                ) {
                    AicyLogger.logi("showNewestDialog, allow=$isAllow")
                    // On allow, agreeNewForce is called before the caller's callback and the
                    // dismissal. This path has no timestamp recording or runAfterAgree step.
                    if (isAllow) {
                        PolicyUtils.agreeNewForce()
                        onAgreeClick?.invoke()
                        dialog?.dismiss()
                    } else {
                        // On reject, the callback and dismissal come first. This path does not
                        // call agreePrivacy(false). clearAndExit receives the application context
                        // and false rather than the dialog's own context.
                        onReject?.invoke()
                        dialog?.dismiss()
                        PolicyUtils.clearAndExit(context.applicationContext, false)
                    }

                }
            })
        dialog?.show()
        return dialog
    }

    /**
     * 主要功能：撤回政策，弹框，详见函数内部
     *
     * * 参数:
     * @param context : 上下文对象
     * @param callback : 点击按钮后回调
     */
    fun  showWithdrawalDialog(context: Context, callback: (Boolean, String) -> Unit){
        // Any Exception thrown while building or showing is only printed. In that case the dialog
        // does not appear and callback is never invoked.
        try {
            val content = SpannableStringBuilder()
            content.append(SpannableString(context.getString(R.string.recall_protocols_tip1)))
            val s1 = SpannableString(context.getString(R.string.home_policy_tip2)).textAppearance(context)
            s1.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    val name = context.getString(R.string.privacy_policy)
                    PolicyUtils.open(view.context, "pp", name)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = PolicyUtils.getMainColor(context)
                    ds.isUnderlineText = false
                }
            }, 0, s1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.append(s1)
            content.append(SpannableString(context.getString(R.string.recall_protocols_tp2)))
            val s2 = SpannableString(context.getString(R.string.account_center)).textAppearance(context)
            s2.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    // The intent is explicit only by package. Both the package and the action must
                    // match an activity in the account app, or nothing starts.
                    val intent = Intent()
                    intent.setPackage("com.meizu.account")
                    intent.action = "com.meizu.account.ACCOUNTCENTER"
                    context.startActivityCatch(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = PolicyUtils.getMainColor(context)
                    ds.isUnderlineText = false
                }
            }, 0, s2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.append(s2)
            content.append(SpannableString(context.getString(R.string.recall_protocols_tp2_1)))
            content.append(SpannableString(context.getString(R.string.recall_protocols_tp2_2)))
            // The privacy link appears a second time, after the account-center instructions, with
            // the same target as s1.
            val s3 = SpannableString(context.getString(R.string.home_policy_tip2)).textAppearance(context)
            s3.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    val name = context.getString(R.string.privacy_policy)
                    PolicyUtils.open(view.context, "pp", name)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = PolicyUtils.getMainColor(context)
                    ds.isUnderlineText = false
                }
            }, 0, s3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.append(s3)
            content.append(SpannableString(context.getString(R.string.recall_protocols_tp2_3)))
            content.append(context.getString(R.string.recall_protocols_tip3))
            // s4 and s5 are plain emphasised text, not links: they get a fixed on-surface colour
            // span instead of the main link colour.
            val s4 = SpannableString(context.getString(R.string.recall_protocols_tip5)).textAppearance(context)
            s4.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.fd_sys_color_on_surface_default
                    )
                ), 0, s4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            content.append(s4)

            // 查询登录状态，但撤回弹框始终按已登录处理
            AgentAccountManager.INSTANCE.isLoggedIn()
            val isLogin = true
            AicyLogger.logi("withdraw isLogin:${isLogin}")
            val s5 = SpannableString(context.getString(R.string.recall_protocols_tip6)).textAppearance(context)
            s5.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.fd_sys_color_on_surface_default
                    )
                ), 0, s5.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            content.append(s5)

            // The text is trimmed so leading or trailing whitespace from the string resources does
            // not reach the dialog. Here the listener's third argument is a String type rather
            // than an allow flag.
            val dialog = PolicySdk.showWithdrawalCleanDialogByAccountVerify(
                context,
                true,
                content.trim(),
                context.getString(R.string.recall_protocols_tip_c1),
                "",
                object : com.meizu.flyme.policy.sdk.dialog.PolicyPermissionDialogBuilder.OnPermissionClickListener {
                    override fun onPermissionClick(
                        dialogInterface: DialogInterface?,
                        isClick: Boolean,
                        type: String
                    ) {
                        AicyLogger.logi("allow:$isClick,type:$type")
                        // When isClick is false, none of these actions run, but callback still
                        // fires. Type "0" means local withdrawal. Any other type goes through
                        // token verification.
                        if (isClick) {
                            if (type == "0") {
                                PolicyUtils.localWithdraw(context)
                            } else {
                                val token = AgentAccountManager.INSTANCE.token
                                // An empty or null token stops here with the token_error toast and
                                // no verification.
                                if (!TextUtils.isEmpty(token)) {
                                    // A non-null intent is started for result with
                                    // PolicyUtils.REQUEST_VER, but only if context is an Activity;
                                    // otherwise nothing happens. A null intent shows the ver_error
                                    // toast.
                                    AgentAccountManager.INSTANCE.verify(context, token) { intent ->
                                        intent?.let {
                                            if (context is Activity){
                                                context.startActivityForResult(it, PolicyUtils.REQUEST_VER)
                                            }
                                        } ?: run {
                                            Toast.makeText(
                                                context,
                                                context.getString(com.alnovia.aicymanager.policy.R.string.ver_error),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                                } else {
                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.token_error),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                        // Runs for every click, after the branch has been dispatched. It does not
                        // wait for the verify callback, so the caller cannot learn the
                        // verification outcome from this call.
                        callback.invoke(isClick, type)
                    }
                }
            )

            dialog?.let {
                // Prevents a second show() when the SDK hands back a dialog that is already
                // visible.
                if (!it.isShowing) {
                    it.show()
                }
            }

            (context as? LifecycleOwner)?.let {
                AicyLogger.logi("auto exit")
                dialog?.autoExit(it)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    //flyme 账户中心注销
    fun showWithdrawalDialogByAccount(context: Context){
        // Same opening text as showWithdrawalDialog, except that log_off replaces
        // recall_protocols_tp2_1, and the two coloured trailing notes are left out.
        try {
            val privacy = context.getString(R.string.recall_privacy_policy)
            val content = SpannableStringBuilder()
            content.append(SpannableString(context.getString(R.string.recall_protocols_tip1)))
            val s1 = SpannableString(context.getString(R.string.home_policy_tip2))
            s1.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    val name = context.getString(R.string.privacy_policy)
                    PolicyUtils.open(view.context, "pp", name)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = PolicyUtils.getMainColor(context)
                    ds.isUnderlineText = false
                }
            }, 0, s1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.append(s1)
            content.append(SpannableString(context.getString(R.string.recall_protocols_tp2)))
            val s2 = SpannableString(context.getString(R.string.account_center))
            s2.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    val intent = Intent()
                    intent.setPackage("com.meizu.account")
                    intent.action = "com.meizu.account.ACCOUNTCENTER"
                    context.startActivityCatch(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = PolicyUtils.getMainColor(context)
                    ds.isUnderlineText = false
                }
            }, 0, s2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.append(s2)

            content.append(SpannableString(context.getString(R.string.log_off)))
            content.append(SpannableString(context.getString(R.string.recall_protocols_tp2_2)))
            val s3 = SpannableString(context.getString(R.string.home_policy_tip2))
            s3.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    val name = context.getString(R.string.privacy_policy)
                    PolicyUtils.open(view.context, "pp", name)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = PolicyUtils.getMainColor(context)
                    ds.isUnderlineText = false
                }
            }, 0, s3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.append(s3)
            content.append(SpannableString(context.getString(R.string.recall_protocols_tp2_3)))
            content.append(context.getString(R.string.recall_protocols_tip3))

            // This trimmed text is shared by both dialog variants below.
            val biteContent = content.trim()
            // The uid does two jobs: it decides which dialog variant is shown, and it is captured
            // by the listener for the upload.
            val uid = AgentAccountManager.INSTANCE.getAccountUid()
            AicyLogger.logi("uid:$uid")
            val btLeft = context.getString(R.string.delete_device)
            val btRight = context.getString(R.string.delete_account)

            val listener: PolicyPermissionDialogBuilder.OnPermissionClickListener =
                object : PolicyPermissionDialogBuilder.OnPermissionClickListener {
                    override fun onPermissionClick(
                        dialogInterface: DialogInterface?,
                        isClick: Boolean,
                        verifyType: String
                    ) {
                        AicyLogger.logi("verifyType:${verifyType}")
                        // The work is posted to the main dispatcher so the toasts run on the main
                        // thread whatever thread the SDK calls back on. Because GlobalScope is
                        // used, the job is not tied to the dialog or to any lifecycle.
                        GlobalScope.launch(Dispatchers.Main) {
                            if (isClick) {
                                Toast.makeText(
                                    context,
                                    " verifyType = " + verifyType,
                                    Toast.LENGTH_SHORT
                                ).show()
                                // TextUtils.isEmpty is true for null, so uid is non-null inside
                                // this branch. A click with no uid only shows the toast and
                                // uploads nothing.
                                if (!TextUtils.isEmpty(uid)) {
                                    uploadRecordWithdrawalAndCleanDataDefault(
                                        context = context, verifyType = verifyType, uid!!
                                    )
                                }
                            }
                        }
                    }
                }

            var dialog: Dialog? = null
            // With no uid, the plain clean dialog is shown with only the delete_device label. With
            // a uid, the account-verify variant gets both the delete_account and delete_device
            // labels.
            val isLogin = !TextUtils.isEmpty(uid)
            if (!isLogin) {
                dialog = PolicySdk.showWithdrawalCleanDialog(
                    context,
                    biteContent,
                    btLeft,
                    listener
                )
            } else {
                //注销账号
                dialog = PolicySdk.showWithdrawalCleanDialogByAccountVerify(
                    context,
                    isLogin,
                    biteContent,
                    btRight,
                    btLeft,
                    listener
                )
            }
            // As above, show() is called only if the returned dialog is not already visible.
            dialog?.let {
                if (!it.isShowing) {
                    it.show()
                }
            }
        } catch (exception: java.lang.Exception) {
            exception.printStackTrace()
        }
    }

    // 独立上报撤回信息，详见函数内部
    fun uploadRecordWithdrawalAndCleanDataDefault(context: Context, verifyType:String, userid: String){
        // The SDK reports the upload result as a code object. The result is moved to the main
        // dispatcher before any toast is shown. Code 0 shows the success toast, and any other
        // value shows the failure toast with that code, so a code of 3 reads "上报失败 errCode = 3".
        PolicySdk.withdrawalCleanUploadRecord(context, verifyType, userid){ code ->
            GlobalScope.launch(Dispatchers.Main){
                when(code.code){
                    0 -> {
                        Toast.makeText(context, "上报成功", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        Toast.makeText(context, "上报失败 errCode = ${code.code}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
