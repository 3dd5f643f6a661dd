/*
 * Declares a login-state check and a token refresh, with no implementation here.
 */
package com.alnovia.aicymanager.lib

interface IAccount {
    fun isLogin(): Boolean
    fun updateToken()
}
