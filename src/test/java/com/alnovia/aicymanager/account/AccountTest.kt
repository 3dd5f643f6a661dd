/*
 * Walks AgentAccountManager through three account states and checks the callbacks it gives a
 * listener that records their names in order. With no account on the device, init reports a failed
 * token. With an account but no basic auth token, toLogin fails again. Once the token is set,
 * toLogin reports the token and then user info, after which IAccount reports a login and the
 * manager exposes token, secret, nickname and uid from the account data. clear empties the token
 * but keeps the uid.
 */
package com.alnovia.aicymanager.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import com.alnovia.aicymanager.AppHost
import com.alnovia.aicymanager.lib.IAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * Records each callback by name so the exact order can be asserted; onHandleIntent also
     * records the intent's action.
     */
    private class Listener : IAccountManager {
        val calls = ArrayList<String>()
        override fun onHandleIntent(intent: Intent) { calls.add("intent:${intent.action}") }
        override fun onGetUserInfo() { calls.add("userInfo") }
        override fun onTokenGetSuccess() { calls.add("token") }
        override fun onTokenGetFailed() { calls.add("failed") }
    }

    @Test
    fun signInGivesTokenUserInfoAndLoginState() {
        val app = RuntimeEnvironment.getApplication()
        val account: IAccount = GlobalContext.get().get()
        val manager = AgentAccountManager.INSTANCE

        // Nobody signed in: no token, and the login state says so.
        val listener = Listener()
        manager.init(app, listener)
        // init reports synchronously, so the list already holds "failed" without any wait.
        assertEquals(listOf("failed"), listener.calls)
        assertFalse(account.isLogin())
        assertEquals(null, manager.getAccountUid())

        // Signed in on the device, but this app not yet granted a token: the grant intent comes back.
        val flyme = Account("10086", "com.meizu.account")
        val accounts = AccountManager.get(app)
        accounts.addAccountExplicitly(flyme, null, null)
        accounts.setUserData(flyme, "nickname", "Ann")
        accounts.setUserData(flyme, "secret", "s3")
        manager.toLogin(listener)
        // toLogin answers asynchronously, so the test waits for the second callback before reading
        // it.
        assertTrue(AppHost.waitFor { listener.calls.size == 2 })
        assertEquals("failed", listener.calls[1])

        accounts.setAuthToken(flyme, "basic", "t0k")
        manager.toLogin(listener)
        assertTrue(AppHost.waitFor { "userInfo" in listener.calls })
        // The full order is two failures from the earlier attempts, then "token" before
        // "userInfo".
        assertEquals(listOf("failed", "failed", "token", "userInfo"), listener.calls)
        assertTrue(account.isLogin())
        assertEquals("t0k", manager.token)
        assertEquals("s3", manager.secret)
        assertEquals("Ann", manager.nickName)
        assertEquals("10086", manager.getAccountUid())

        manager.clear()
        assertEquals("", manager.token)
        assertEquals("10086", manager.uid)
    }
}
