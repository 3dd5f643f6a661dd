/*
 * Holds a single process-wide account token obtained through MzAuthenticator and hands it out
 * either blocking or through callbacks. init must run first to create the authenticator with the
 * "basic" argument. Until then every fetch does nothing, and getToken returns the cached value,
 * which starts empty. Successful fetches in getTokenAsync, getTokenSync and loginAccountAsync all
 * write the shared mAuthToken, and isLoggedIn wipes it when the account is signed out. Of the
 * async calls, only loginAccountAsync reacts to a login request by starting the login intent.
 */
package com.alnovia.ai.edge.component.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alnovia.ai.edge.component.utils.LogUtils
import com.meizu.account.oauth.MzAuthException
import com.meizu.account.oauth.MzAuthenticator
import com.meizu.account.oauth.OnMzAuthListener

object AuthenticatorHelper {

    /**
     * Returns the cached token when one is held and invalidate is false; otherwise blocks on getTokenSync to fetch one.
     */
    fun getToken(activity: Activity?, invalidate: Boolean = false): String {
        if (!invalidate && mAuthToken.isNotEmpty()) {
            return mAuthToken
        }

        return getTokenSync(activity, invalidate)
    }

    /**
     * Shared cache of the last token; the empty string means none is held, which is what getToken
     * checks before taking its fast path.
     */
    private var mAuthToken: String = ""
    private var mAuthenticator: MzAuthenticator? = null

    private const val TAG = "AuthenticatorUtils"

    /**
     * Creates the authenticator only once; later calls keep the first instance and ignore their
     * context.
     */
    fun init(context: Context){
        if (mAuthenticator == null){
            mAuthenticator = MzAuthenticator(context, "basic")
        }
    }

    fun getTokenAsync(
        activity: Activity?,
        invalidate: Boolean = false,
        onSuccess: (String) -> Unit = {},
    ) {
        LogUtils.e(TAG, "get token " + mAuthenticator?.isLoggedIn())
        // On error or a login request this only logs, so onSuccess is never called and a caller
        // waiting on it gets no signal.
        mAuthenticator?.getAuthToken(invalidate, activity, object : OnMzAuthListener {
            override fun onSuccess(token: String, refreshToken: String?) {
                LogUtils.e(TAG, "token length=${token.length}")
                mAuthToken = token
                onSuccess(token)
            }

            override fun onError(errCode: Int, errMsg: String?, accountName: String?) {
                LogUtils.d(
                    TAG,
                    "Asynchronous get token failed, code: $errCode, errorMsg: $errMsg, accountName: $accountName"
                )
            }

            override fun onHandleIntent(loginIntent: Intent?) {
                LogUtils.d(TAG, "需要登录")
            }
        })
    }

    fun getTokenSync(
        activity: Activity?,
        invalidate: Boolean = false,
    ) : String {
        try {
            // Takes the first element of the returned result as the token; if the call throws
            // MzAuthException or the authenticator is null, the method falls back to whatever
            // token was cached, possibly empty.
            val authToken = mAuthenticator?.getAuthToken(invalidate, activity)
            val result = authToken?.let {
                mAuthToken = it[0]
                LogUtils.e("TestPP" , "token length = ${mAuthToken.length}")
            }
            LogUtils.d(TAG, "Synchronous get token success, token: $result")
        } catch (e: MzAuthException) {
            LogUtils.e(TAG, "getTokenSync error", e)
        }
        return mAuthToken
    }

    fun loginAccountAsync(
        activity: Activity?,
        invalidate: Boolean = false
    ) {
        mAuthenticator?.getAuthToken(invalidate, activity, object : OnMzAuthListener {
            override fun onSuccess(token: String?, refreshToken: String?) {
                // A null or empty token leaves the previously cached token in place.
                if (!token.isNullOrEmpty()){
                    mAuthToken = token
                }
                LogUtils.d(TAG, "Asynchronous get token success, token length:  ${token?.length ?: 0}")
            }

            override fun onError(errCode: Int, errMsg: String?, accountName: String?) {
                LogUtils.d(
                    TAG,
                    "Asynchronous get token failed, code: $errCode, errorMsg: $errMsg, accountName: $accountName"
                )
            }

            override fun onHandleIntent(loginIntent: Intent?) {
                LogUtils.d(TAG, "需要登录")
                // Starts the account login screen from the given activity; with a null activity or
                // a null intent nothing is shown.
                if (loginIntent != null) {
                    activity?.startActivity(loginIntent)
                }
            }
        })
    }

    fun isLoggedIn(): Boolean {
        val isLogged = mAuthenticator?.isLoggedIn() == true
        LogUtils.d(TAG, "Login status: $isLogged")
        if (isLogged){
            return true
        }
        // A signed-out account drops the cached token, so the next getToken call fetches again
        // instead of returning it.
        mAuthToken = ""
        return false
    }

}
