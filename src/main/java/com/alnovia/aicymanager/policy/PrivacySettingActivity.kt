/*
 * Shows the privacy settings screen, made of six rows that share a title view. Five rows open a
 * policy document through PolicyUtils.open, each under its own key, and show a new-message dot
 * when PolicyUtils.isUpdateTip reports a tip for that key. The sixth row starts withdrawal of
 * consent: the dialog callback refreshes the widget and card when allowed and records the
 * verification type. A later verification result arrives in onActivityResult, which validates it
 * through AgentAccountManager and then calls PolicyUtils.upWithdraw with that recorded type. That
 * type must therefore be set by the dialog before the result comes back.
 */
package com.alnovia.aicymanager.policy

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.base.BaseActivity
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.widget.refreshCard
import com.alnovia.aicymanager.widget.refreshWidget
import com.meizu.common.widget.NewMessageView

class PrivacySettingActivity : BaseActivity<PrivacySettingViewModel>() {
    /**
     * Null means no withdrawal verification is pending; onActivityResult then ignores the result.
     */
    var type: String? = null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AicyLogger.logi("onActivityResult:" + requestCode + "," + resultCode + "," + (data != null)+",type:"+type)
        // Only verification results are handled; a missing Intent or no recorded type skips
        // withdrawal.
        if (requestCode == PolicyUtils.REQUEST_VER) {
            if (data != null && type != null) {
                AgentAccountManager.INSTANCE.factorValidate(data) {
                    // type is read again when the validation callback runs, so it must still be
                    // non-null at that point.
                    PolicyUtils.upWithdraw(this, type!!)
                }
            }
        }
    }

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.let { actionBar ->
            actionBar.n(true)
            actionBar.t(getString(R.string.privacy_setting))
            actionBar.k(
                ColorDrawable(getColor(com.alnovia.aicymanager.policy.R.color.fd_sys_color_surface_default))
            )
            actionBar.e().setBackgroundDrawable(
                ColorDrawable(getColor(com.alnovia.aicymanager.policy.R.color.fd_sys_color_surface_default))
            )
        }

        setContentView(R.layout.activity_privacy_setting)

        // Every row uses the same child ids, so title and dot lookups are scoped to the row view
        // instead of the activity.
        findViewById<View>(R.id.service_protocol)?.let {
            val arrowRight =
                it.findViewById<NewMessageView>(com.alnovia.aicymanager.policy.R.id.arrow_right_new_message_point)
            // isUpdateTip is read only here in onCreate, so the dot reflects the tip state when
            // the screen was created.
            arrowRight?.setHide(!PolicyUtils.isUpdateTip("up"))
            it.findViewById<TextView>(com.alnovia.aicymanager.policy.R.id.title)
                ?.setText(getString(R.string.service_protocol))
            it.setOnClickListener {
                PolicyUtils.open(
                    this@PrivacySettingActivity,
                    "up",
                    getString(R.string.service_protocol)
                )
                // Hides the dot at once after opening, without waiting for the tip state to be
                // read again.
                arrowRight?.setHide(true)
            }
        }

        findViewById<View>(R.id.privacy_policy)?.let {
            it.findViewById<TextView>(com.alnovia.aicymanager.policy.R.id.title)
                ?.setText(getString(R.string.mz_privacy_policy))
            val rightPoint =
                it.findViewById<NewMessageView>(com.alnovia.aicymanager.policy.R.id.arrow_right_new_message_point)
            rightPoint?.setHide(!PolicyUtils.isUpdateTip("pp"))

            it.setOnClickListener {
                PolicyUtils.open(
                    this@PrivacySettingActivity,
                    "pp",
                    getString(R.string.mz_privacy_policy)
                )
                rightPoint?.setHide(true)
            }
        }

        findViewById<View>(R.id.withdraw_privacy_policy)?.let {
            it.findViewById<TextView>(com.alnovia.aicymanager.policy.R.id.title)
                ?.setText(getString(R.string.withdraw_privacy_policy))

            it?.setOnClickListener {
                // allow tells whether withdrawal went ahead; verifyType is kept for the
                // verification result that follows.
                PolicyDialog.showWithdrawalDialog(this) { allow, verifyType ->
                    AicyLogger.logi("showWithdrawalDialog callback. allow = $allow, verifyType = $verifyType")
                    //撤回模卡，刷新
                    if (allow) {
                        // Widget and card are refreshed with the same reason string so both drop
                        // content tied to consent.
                        refreshWidget("withdraw_the_agreement")
                        refreshCard("withdraw_the_agreement")
                    }
                    //记录验证类型，供 onActivityResult 使用
                    type = verifyType
                }
            }
        }


        findViewById<View>(R.id.ai_service_policy)?.let {
            it.findViewById<TextView>(com.alnovia.aicymanager.policy.R.id.title)
                ?.setText(getString(R.string.ai_service_policy))
            val rightPoint =
                it.findViewById<NewMessageView>(com.alnovia.aicymanager.policy.R.id.arrow_right_new_message_point)
            // The AI rows use PolicyUtils constants as keys, while the other rows pass string
            // literals.
            rightPoint?.setHide(!PolicyUtils.isUpdateTip(PolicyUtils.aiup))

            it.setOnClickListener {
                PolicyUtils.open(
                    this@PrivacySettingActivity,
                    PolicyUtils.aiup,
                    getString(R.string.ai_service_policy)
                )
                rightPoint?.setHide(true)
            }
        }

        findViewById<View>(R.id.algorithm_introduction)?.let {
            it.findViewById<TextView>(com.alnovia.aicymanager.policy.R.id.title)
                ?.setText(getString(R.string.algorithm_introduction))
            val rightPoint =
                it.findViewById<NewMessageView>(com.alnovia.aicymanager.policy.R.id.arrow_right_new_message_point)
            rightPoint?.setHide(!PolicyUtils.isUpdateTip(PolicyUtils.aigcin))

            it.setOnClickListener {
                PolicyUtils.open(
                    this@PrivacySettingActivity,
                    PolicyUtils.aigcin,
                    getString(R.string.algorithm_introduction)
                )
                rightPoint?.setHide(true)
            }
        }

        findViewById<View>(R.id.children_privacy_protection)?.let {
            it.findViewById<TextView>(com.alnovia.aicymanager.policy.R.id.title)
                ?.setText(getString(R.string.children_privacy_protection))
            val rightPoint =
                it.findViewById<NewMessageView>(com.alnovia.aicymanager.policy.R.id.arrow_right_new_message_point)
            // Same pattern as the rows above, under the "pcpi" key.
            rightPoint?.setHide(!PolicyUtils.isUpdateTip("pcpi"))

            it.setOnClickListener {
                PolicyUtils.open(
                    this@PrivacySettingActivity,
                    "pcpi",
                    getString(R.string.children_privacy_protection)
                )
                rightPoint?.setHide(true)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The action bar home button closes this screen; other items go to the default
            // handling.
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
}
