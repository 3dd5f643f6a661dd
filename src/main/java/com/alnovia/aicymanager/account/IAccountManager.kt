/*
 * Callbacks an account handler implements for incoming intents, user info, account changes and
 * token results.
 */
package com.alnovia.aicymanager.account

import android.content.Intent

interface IAccountManager {
    fun onHandleIntent(intent: Intent)

    fun onGetUserInfo()

    fun onAccountInfoChange() {
    }

    fun onTokenGetSuccess()

    fun onTokenGetFailed()
}
