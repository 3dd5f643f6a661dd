/*
 * Wraps an MzAuthenticator to keep the signed-in account's uid, token, secret and nickname, and
 * reports login and token results to an IAccountManager listener. init reads the login state and
 * starts a token fetch on the IO dispatcher. Results are handed back on the main thread and
 * written into INSTANCE. A successful fetch stores the token and secret, notifies the token
 * listener, then requests user info to fill in the nickname. init also registers a content
 * observer, so later account changes refresh the nickname after a delay.
 */
package com.alnovia.aicymanager.account

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.alnovia.agent.runtime.account.ITokenListener
import com.alnovia.aicymanager.lib.AicyLogger
import com.meizu.account.oauth.MzAuthException
import com.meizu.account.oauth.MzAuthenticator
import com.meizu.account.oauth.OnUserInfoListener
import com.meizu.account.oauth.data.AccountInfo

import kotlin.LazyThreadSafetyMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 *    desc   : 魅族账号信息相关获取管理类
 */

class AgentAccountManager : KoinComponent {

    /**
     * Created on first use, with the Context taken from Koin, so no authenticator call can happen
     * before Koin supplies a Context.
     */
    private val authenticator: MzAuthenticator by lazy {
        val context: Context by inject()
        MzAuthenticator(context, "basic")
    }
    /**
     * Stays null until setTokenListener is called; after that, every successful fetch passes it
     * the new token.
     */
    private var tokenListener: ITokenListener? = null

    companion object {
        val TAG = "AgentAccountManager"
        val ACTION_LOGIN = "com.meizu.account.action.normal_login"
        val ACTION_AUTH_GRANT = "com.meizu.account.action.auth_grant"

        /**
         * The synchronized lazy means the first access from any thread creates one instance that
         * all callers then share.
         */
        val INSTANCE: AgentAccountManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AgentAccountManager() }
    }

    /**
     * Both stay empty until a fetch succeeds, and clear empties them again; while token is empty,
     * getUserInfo does nothing.
     */
    var token: String = ""
    var secret: String = ""

    // accountUid
    var uid: String = ""

    // 用户昵称
    var nickName: String = ""


    fun setTokenListener(listener: ITokenListener) {
        tokenListener = listener
    }

    /**
     * Only a logged-in state starts a fetch; a logged-out state reports failure at once. The
     * observer is registered in both cases, and each call to init registers one more.
     */
    fun init(context: Context, accountListener: IAccountManager) {
        val isLoggedIn = authenticator.isLoggedIn
        Log.i(TAG, "init isLogin:$isLoggedIn ")
        if (isLoggedIn) {
            val accountId = authenticator.localAccountId
            uid = accountId
            Log.i(TAG, "init uid:$uid")
            getAuthToken(null, accountListener)
        } else {
            accountListener.onTokenGetFailed()
        }

        registerContentObserver(context, accountListener)
    }

    private fun getAuthToken(hostActivity: Activity?, accountListener: IAccountManager?) {
        // The authenticator call runs on IO; every listener callback is then posted to Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Index 0 holds the token and index 1 the secret; a null element is stored as an
                // empty string.
                val pair = authenticator.getAuthToken(true, hostActivity)
                CoroutineScope(Dispatchers.Main).launch {
                    if (pair != null) {
                        INSTANCE.token = pair[0] ?: ""
                        INSTANCE.secret = pair[1] ?: ""
                        Log.d(TAG, "getAuthToken token and secret updated")
                        tokenListener?.onTokenChange(INSTANCE.token)
                        accountListener?.onTokenGetSuccess()
                        // Chained after the token is stored, so getUserInfo sees a non-empty
                        // token, unless the authenticator returned a null first element.
                        getUserInfo(accountListener)
                    } else {
                        accountListener?.onTokenGetFailed()
                    }
                }
            } catch (e: MzAuthException) {
                e.printStackTrace()
                Log.i(
                    TAG, "getAuthToken error: ${e.code} handleIntent action:${e.handleIntent?.action}"
                )

                CoroutineScope(Dispatchers.Main).launch {
                    // Only an exception carrying the login action passes its intent to the
                    // listener; any other action, or no intent at all, is reported as a failure.
                    if (e.handleIntent?.action == ACTION_LOGIN) {
                        accountListener?.onHandleIntent(e.handleIntent)
                    } else {
                        accountListener?.onTokenGetFailed()
                    }
                }
            }
        }
    }

    /**
     * 刷新uid并重新获取token
     */
    fun update() {
        val accountId = authenticator.localAccountId
        uid = accountId
        Log.i(TAG, "update uid:$uid")
        // With no listener, the only one who hears the outcome is tokenListener, and only on
        // success.
        getAuthToken(null, null)
    }

    /**
     * 登录
     */
    fun toLogin(activity: Activity? = null) {
        getAuthToken(activity, null)
    }

    /**
     * 登录
     */
    fun toLogin(accountListener: IAccountManager) {
        Log.i(TAG, "init toLogin")
        getAuthToken(null, accountListener)
    }

    /**
     * getUserInfo
     */
    private fun getUserInfo(accountListener: IAccountManager?) {
        // A failed lookup is ignored, so nickName keeps its previous value.
        if (token.isNotEmpty()) {
            authenticator.getUserInfo(token, object : OnUserInfoListener {
                override fun onSuccess(jsonObject: JSONObject?) {
                    Log.i(TAG, "getUserInfo onSuccess:$jsonObject")
                    jsonObject?.let {
                        nickName = it.getString("nickname")
                        accountListener?.onGetUserInfo()
                    }
                }

                override fun onFailed(errcode: Int, message: String?) {
                }
            })
        }
    }


    /**
     * 注册账号信息变化监听
     */
    private fun registerContentObserver(context: Context, accountListener: IAccountManager?) {
        Log.d(TAG, "registerContentObserver()")
        val handler = Handler(Looper.getMainLooper())
        // Passing true also reports changes to URIs under this one.
        val accountInfoUri: Uri = Uri.parse("content://com.meizu.account/account")
        context.contentResolver.registerContentObserver(accountInfoUri, true, object :
            ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                // Each change schedules its own read one second later on the main thread, so a
                // burst of changes gives several reads.
                handler.postDelayed({
                    val account: AccountInfo? = authenticator.localAccountInfo
                    // When the account or its nickname is null, toString stores the text "null".
                    nickName = account?.nickName.toString()
                    Log.d(TAG, "registerContentObserver() onChange, accountInfo: $account")
                    accountListener?.onAccountInfoChange()
                }, 1000)
            }
        })
    }

    /**
     * 清除登录的用户数据
     */
    fun clear() {
        // uid is reloaded from the authenticator rather than blanked, while the token fields are
        // reset.
        uid = authenticator.localAccountId
        token = ""
        secret = ""
        nickName = ""
    }

    /**
     * 是否已登录
     */
    fun isLoggedIn(): Boolean {
        return authenticator.isLoggedIn
    }

    /**
     * strict模式验证flyme账号是否合法。
     */
    fun verify(context: Context, token: String, verifyConfirmIntent: (Intent) -> Unit) {
        // Builds the strict-mode intent on the caller's thread from the token, this package's name
        // and "oms", then hands it to the callback.
        val data = authenticator.getStrictValidateMode(token, context.packageName, "oms")
        verifyConfirmIntent(data)
    }

    /**
     * 账号因子校验，成功后回调校验码
     */
    fun factorValidate(data: Intent, callback: (String?) -> Unit) {
        val context : Context by inject()
        // Only strictSuccess calls back; a local success does nothing, and a failure shows a toast
        // without calling back.
        authenticator.factorValidate(data, object : MzAuthenticator.FactorValidateListener {
            override fun localSuccess() {}

            override fun strictSuccess(token: String?) {
                AicyLogger.logi("strictSuccess:$token")
                callback(token)
            }

            override fun failure(errString: String?) {
                AicyLogger.logi("factorValidate error:$errString")
                Toast.makeText(context, errString ?: "error", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 获取应用的Account
     */
    fun getAccount(): Account {
        return authenticator.localAccount
    }

    /**
     * 获取账号uid，未登录时返回null
     */
    fun getAccountUid(): String? {
        // Returns null whenever logged out, even if a uid is cached; otherwise an empty uid is
        // filled from the authenticator.
        if (!authenticator.isLoggedIn) {
            return null
        }
        if (TextUtils.isEmpty(uid)) {
            uid = authenticator.localAccountId
        }
        return uid
    }
}
