/*
 * Runs the app's privacy and service policy flow on top of the policy SDK: it builds the clickable
 * consent text, registers local HTML fallbacks, checks each policy type for a newer version, opens
 * policy pages, and handles consent withdrawal by clearing app data. The lazily created
 * PolicyStore is the shared state. The check methods write update flags into it under keys such as
 * PRIVACY_UPDATE. The query methods and the UpdateType enum read those flags back. open picks the
 * online SDK path only when consent is stored and offline mode is off.
 */
package com.alnovia.aicymanager.policy

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.alnovia.agent.runtime.AgentStore.Companion.NORMAL
import com.alnovia.agentapi.common.ApiManager
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.toast
import com.alnovia.aicymanager.policy.PolicyStore.Companion.AIGCIN_UPDATE
import com.alnovia.aicymanager.policy.PolicyStore.Companion.AI_UP_UPDATE
import com.alnovia.aicymanager.policy.PolicyStore.Companion.PRIVACY_UPDATE
import com.alnovia.aicymanager.policy.PolicyStore.Companion.UPDATE_FORCE
import com.alnovia.aicymanager.policy.PolicyStore.Companion.UPDATE_TIP
import com.alnovia.aicymanager.policy.PolicyStore.Companion.UP_UPDATE
import com.meizu.flyme.policy.sdk.PolicySdk
import com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean
import com.meizu.flyme.policy.sdk.util.PolicySdkToolsUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

/**
 * A singleton whose only mutable state is dataStore and isOfflineMode, which every caller shares.
 */
object PolicyUtils : KoinComponent {
    /**
     * Created on first access; the declared type is nullable, so callers use ?. with false or null
     * defaults.
     */
    val dataStore: PolicyStore? by lazy { PolicyStore() }

    fun isUpdateForce(): Boolean = dataStore?.isUpdateForce() ?: false

    fun isUpdateForce(key: String): Boolean = dataStore?.isUpdateForce(key) ?: false

    val appId: String = "YOUR_APP_ID"
    val appSecret: String = "YOUR_APP_SECRET"

    private const val TARGET_PACKAGE_NAME = "com.meizu.assistant"

    // 要跳转的界面的完整类名称
    private const val TARGET_ACTIVITY_CLASS_NAME = "com.meizu.assistant.function.setting.AicySettingActivity"


    // 新增apk的来源包名
    val FLYME_ABILITY_PKG_NAME = "com.alnovia.ability"
    // 影响用户使用app的服务的隐私政策
    val aiup = "aiup"
    // AIGCIN算法简介
    val aigcin = "aigcin"
    // AI能力开关增强能力页面跳转流程隐私政策
    val ability_pp = "ability_pp"
    // AI能力开关增强能力页面跳转流程个人违法违规处理信息公示
    val ability_pe = "ability_pe"



    //intent key
    val key_pkg_name = "pkg_name"
    val key_from = "from"

    //跳转信息等
    val pkg_setup = "com.meizu.setup"
    val act_pp =
        "com.meizu.setup.activity.SettingAbilityPrivacyAgreementActivity"
    val act_pe =
        "com.meizu.setup.activity.SetupEnhancedPermissionDetailActivity"

    // 请求码
    val REQUEST_VER = 10002


    /**
     * Joins five resource pieces and makes pieces 1 to 3 clickable, opening "pp", "up" and aiup in
     * that order. Span bounds are running sums of piece lengths. For example, lengths 10, 6, 8 and
     * 7 give spans 10..16, 16..24 and 24..31, so the resource order here must match the offsets
     * below.
     */
    fun getPrivacyDialogContent(
        context: Context,
        fromDialog: Boolean = true
    ): SpannableString {
        val stringList = arrayListOf(
            context.getString(R.string.privacy_policy_content_pre),
            context.getString(R.string.privacy_policy_content_privacy_policy),
            context.getString(R.string.privacy_policy_content_service_policy),
            context.getString(R.string.privacy_policy_content_ai_policy),
            context.getString(R.string.privacy_policy_content_end)
        )
        // The empty separator keeps the running length sums equal to character positions in the
        // joined text.
        val stringContent = stringList.joinToString("")
        val spannableText = SpannableString(stringContent)

        spannableText.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    open(context,"pp",context.getString(R.string.mz_privacy_policy))
                }

                // Removes the underline. Inside a dialog it uses the primary blue resource;
                // elsewhere it uses a fixed color and a medium sans-serif face.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    if (fromDialog) {
                        ds.color = context.resources.getColor(
                            R.color.fd_sys_color_primary_blue,
                            null
                        )
                    } else {
                        ds.color = Color.parseColor("#FF206CFF")
                        ds.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
                    }
                }
            },
            stringList[0].length, stringList[0].length + stringList[1].length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // Starts exactly where the first span ends, so the two links touch without overlapping.
        spannableText.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    open(context,"up",context.getString(R.string.service_protocol))
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    if (fromDialog) {
                        ds.color = context.resources.getColor(
                            R.color.fd_sys_color_primary_blue,
                            null
                        )
                    } else {
                        ds.color = Color.parseColor("#FF206CFF")
                        ds.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
                    }
                }
            },
            stringList[0].length + stringList[1].length,
            stringList[0].length + stringList[1].length + stringList[2].length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // The last piece (privacy_policy_content_end) gets no span and stays plain text.
        spannableText.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    open(context,aiup,context.getString(R.string.ai_service_policy))
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    if (fromDialog) {
                        ds.color = context.resources.getColor(
                            R.color.fd_sys_color_primary_blue,
                            null
                        )
                    } else {
                        ds.color = Color.parseColor("#FF206CFF")
                        ds.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
                    }
                }
            },
            stringList[0].length + stringList[1].length + stringList[2].length,
            stringList[0].length + stringList[1].length + stringList[2].length + stringList[3].length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return spannableText
    }

    /**
     * Maps each policy category to a bundled HTML asset and is passed to the SDK in init. Its keys
     * are the same category strings that open and checkNewestPolicy use.
     */
    fun getLocalCategoryMap(): HashMap<String, String> {
        return hashMapOf(
            "pp" to "file:////android_asset/pp_0.html",
            "picl" to "file:////android_asset/picl_0.html",
            "pcpi" to "file:////android_asset/pcpi_0.html",
            "tisl" to "file:////android_asset/tisl_0.html",
            "up" to "file:////android_asset/up_0.html",
            // 影响用户使用app的服务的隐私政策
            aiup to "file:////android_asset/aiup_0.html",
            //AIGCIN算法简介
            aigcin to "file:////android_asset/aigcin_0.html",
            // AI能力开关增强能力页面跳转流程隐私政策
            ability_pp to "file:////android_asset/ability_pp_0.html",
            // AI能力开关增强能力页面跳转流程个人违法违规处理信息公示
            ability_pe to "file:////android_asset/ability_pe_0.html"

        )
    }

    /**
     * Resolves the color against the context's theme, unlike the null theme used in the span
     * styling.
     */
    fun getMainColor(context: Context) = context.resources.getColor(
        com.meizu.common.R.color.fd_sys_color_primary_blue,
        context.theme
    )

    /**
     * When true, open always uses openPolicyByMethod; it also supplies the default for open's
     * privacyOfflineMode.
     */
    var isOfflineMode: Boolean = false

    /**
     * Registers the credentials, the version name and the local category map with the SDK.
     */
    fun init(context: Context, versionName: String) {
        PolicySdk.initSDK(context, appId, appSecret, versionName, getLocalCategoryMap())
    }

    fun agreePrivacy(agree: Boolean) {
        dataStore?.agreePrivacy(agree)
    }

    fun hasAgreePrivacy(): Boolean = dataStore?.hasAgreePrivacy() ?: false

    suspend fun recallPrivacy() {
        ApiManager.recallPrivacy()
    }

    /**
     * Runs all four checks after consent. A required regrant is only logged here; the UPDATE_FORCE
     * flag the check stores is left for later reads such as isUpdateForce.
     */
    fun runAfterAgree(context: Context) {
        checkNewestPolicy(context) {
            AicyLogger.logi("检测到隐私协议更新,等到下次进入需要重新授权")
        }
    }

    /**
     * Pairs each SDK category with its store key. Results come back through SDK callbacks, so
     * onRegrant can fire once for each type that needs regrant.
     */
    fun checkNewestPolicy(context: Context, onRegrant: (String) -> Unit) {
        checkNewestPolicyReal(context, "pp", PRIVACY_UPDATE, onRegrant)
        checkNewestPolicyReal(context, "up", UP_UPDATE, onRegrant)
        checkNewestPolicyReal(context, aiup, AI_UP_UPDATE, onRegrant)
        checkNewestPolicyReal(context, aigcin, AIGCIN_UPDATE, onRegrant)
    }

    private fun checkNewestPolicyReal(
        context: Context, type: String,
        udKey: String,
        needRegrant: (String) -> Unit
    ) {
        PolicySdk.checkNewestPolicy(
            context,
            true,
            PolicySdkToolsUtils.getLanguage(),
            type
        ) { result: PolicySdkResultBean ->
            if (result.code == 0 && !result.policyNewest) {
                // Only a successful check (code 0) that reports a newer version gets here. With
                // the regrant flag set, udKey is stored as UPDATE_FORCE together with the version
                // description.
                AicyLogger.logi("checkNewestPolicy, $udKey policyRegrantFlag:${result.policyRegrantFlag}")
                // 需要重新授权
                if (result.policyRegrantFlag) {
                    AicyLogger.logi("checkNewestPolicy, $udKey  need regrant pp")
                    dataStore?.setUpdateCodeTextValue(udKey, UPDATE_FORCE, result.versionDesc)
                    needRegrant(type)
                } else {
                    dataStore?.setUpdateCodeTextValue(type, UPDATE_TIP, null)
                }
            } else {
                // Covers both a failed check (non-zero code) and a policy that is already current;
                // neither changes the store.
                AicyLogger.logi("checkNewestPolicy, $type skip with newest=${result.policyNewest}, data=${result.policyData}")
            }
        }

    }



    /**
     * True when the store holds a tip for key; false when dataStore is null.
     */
    fun isUpdateTip(key:String) = dataStore?.isUpdateTip(key)?:false

    fun agreeNewForce() {
        dataStore?.agreeUpdateForce()
    }

    fun getUpdateText(key:String) = dataStore?.getUpdateText(key)

    /**
     * Turns the store's forced keys into UpdateType values. Keys with no matching enum entry are
     * dropped, because getTypeByKey returns null for them.
     */
    fun getUpdateForceType(): List<UpdateType>? = dataStore?.getUpdateForceKey()?.map {
        getTypeByKey(it)
    }?.filterNotNull()


    /**
     * Scans the four entries and returns the first one whose key matches, or null if none does.
     */
    fun getTypeByKey(key: String) = UpdateType.values()?.filter { it.key == key }?.getOrNull(0)

    /**
     * 清缓存
     */
    fun clearData(context: Context) {
        // The order matters here: the settings activity starts first, then the calling activity
        // finishes, and only then is user data cleared. runCatching swallows any exception in
        // these steps.
        runCatching {
            //先跳转界面
            val intent = Intent().apply {
                setComponent(ComponentName(TARGET_PACKAGE_NAME, TARGET_ACTIVITY_CLASS_NAME))
                // NEW_TASK allows the start from a non-Activity context; CLEAR_TOP removes
                // activities above an existing instance of the target.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)

            //如果跟随的app 是一个Activity, 则执行finish
            if (context is Activity) {
                context.finish()
            }

            val activityManager = ContextCompat.getSystemService(
                context,
                ActivityManager::class.java
            )
            // Nothing is cleared when the system service lookup returns null.
            activityManager?.clearApplicationUserData()
        }
    }

    /**
     * 清数据并退出
     */
    fun clearAndExit(
        context: Context, isClear: Boolean = true,
        delayTime: Long = 0L, isExit: Boolean = true
    ) {
        // runCatching only wraps the launch call; exceptions thrown inside the coroutine are not
        // caught here.
        runCatching {
            GlobalScope.launch(Dispatchers.Main) {
                // Even with delayTime 0, the steps run in a later main-thread dispatch, not inline
                // with the caller.
                delay(delayTime)
                if (isClear) clearData(context)
                // When both flags are true, this runs after clearData; localWithdraw passes isExit
                // false, so it skips this step.
                if (isExit) System.exit(0)
            }
        }
    }

    /***
     * 清除通知信息
     *
     */

    fun clearTip(key: String) { dataStore?.setUpdateCodeTextValue(key, NORMAL) }

    /**
     * Clears the category's tip before showing the page. With consent stored and offline mode off,
     * the SDK fetches the online version with an empty callback; otherwise the page opens through
     * openPolicyByMethod.
     */
    fun open(context: Context, category: String, title: String,   privacyOfflineMode: Boolean = isOfflineMode) {
        clearTip(category)
        val run = { PolicySdk.openPolicyByMethod(context, true, title, category) }
        if (privacyOfflineMode.not() && hasAgreePrivacy()) {
            PolicySdk.getOnlinePolicyMethod(
                context,
                PolicySdkToolsUtils.getLanguage(),
                category,
                title,
                true
            ) {}
        }else{
            AicyLogger.logi("openPolicyByMethod,title:$title,category:$category" )
            run.invoke()
        }


    }

    /**
     * Revokes consent in the store, then clears app data after 500 ms without calling System.exit.
     */
    fun localWithdraw(context: Context) {
        AicyLogger.logi("clearLocal")
        agreePrivacy(false)
        clearAndExit(context, isClear = true, delayTime = 500, isExit = false)
    }

    /**
     * Asks the SDK to clean the uploaded records for verType under the current uid. Only code 0
     * continues to the local withdrawal. Any other code shows up_error with that code, and a null
     * bean shows the text "null".
     */
    fun upWithdraw(context: Context, verType: String) {
        val uid = AgentAccountManager.INSTANCE.uid
        AicyLogger.logi("verType:$verType，uid:$uid")
        PolicySdk.withdrawalCleanUploadRecord(
            context,
            verType,
            uid,
            object : PolicySdk.PolicySdkCallback {
                override fun getResult(bean: PolicySdkResultBean?) {
                    AicyLogger.logi("PolicySdkResultBean:${bean?.code}")
                    if (bean?.code == 0) {
                        localWithdraw(context)
                    } else {
                        context.toast(context.getString(R.string.up_error) + ":" + bean?.code)
                    }
                }
            }
        )

    }

    /**
     * Links each SDK category (type) to its PolicyStore update key and a display-name resource.
     * These are the same four pairs that checkNewestPolicy uses.
     */
    enum class UpdateType(val type: String, val key: String, val nameId: Int) {
        PP("pp", PRIVACY_UPDATE, R.string.privacy_policy),
        UP("up", UP_UPDATE, R.string.up_agreement),
        AIUP(aiup, AI_UP_UPDATE, R.string.ai_up_agreement),
        AIGCIN(aigcin, AIGCIN_UPDATE, R.string.algorithm_introduction)
    }


}
