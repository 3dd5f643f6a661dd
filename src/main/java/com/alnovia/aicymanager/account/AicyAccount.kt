/*
 * Reports login state and refreshes the token for the IAccount contract, delegating both to the
 * shared AgentAccountManager.
 */
package com.alnovia.aicymanager.account

import com.alnovia.aicymanager.lib.IAccount

object AicyAccount: IAccount {
    override fun isLogin(): Boolean {
        return AgentAccountManager.INSTANCE.isLoggedIn()
    }

    override fun updateToken() {
        AgentAccountManager.INSTANCE.update()
    }
}
