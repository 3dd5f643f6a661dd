package com.alnovia.aicymanager

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.alnovia.aicymanager.policy.PolicyUtils
import com.meizu.alphame.AlphaMeService
import com.meizu.common.alphame.AlphaMe
import com.meizu.common.alphame.IAlphaMe
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowServiceManager

/**
 * What the host (the device and its system) does for the app's tests and the app cannot do itself: the AlphaMe
 * system service, the user's consent in the setup wizard, the Flyme account in the system AccountManager.
 */
object AppHost {
    /** The AlphaMe system service; AlphaMe keeps the first one it connects to for the process. */
    val alphaMe = AlphaMeService()

    /** Registers the AlphaMe system service, as the device's system server runs it. */
    fun startAlphaMe() {
        ShadowServiceManager.addBinderService(AlphaMe.SERVER_NAME, IAlphaMe::class.java, alphaMe)
    }

    /** The user agrees in the setup wizard: it sets its setting and sends the broadcast that the app's SetupReceiver takes. */
    fun consent(app: Application) {
        Settings.System.putInt(app.contentResolver, "com.alnovia.aicymanager.setup", 1)
        app.sendBroadcast(Intent("com.alnovia.aicymanager.setup"))
        waitFor { PolicyUtils.hasAgreePrivacy() }
    }

    /** Another app on the device (a card app), as the SDK inside it sees its own context. */
    fun otherApp(app: Application, packageName: String): Context = object : ContextWrapper(app) {
        override fun getPackageName() = packageName
        override fun getApplicationContext() = this
    }

    /** Runs the main looper until the condition holds (at most timeout ms), as the app's threads work on. */
    fun waitFor(timeout: Long = 30_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeout
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * The user signs in to the Flyme account (the account SDK stand-in reads the system's accounts): the system
     * keeps the account and tells the apps that the accounts changed.
     */
    fun signIn(app: Application, uid: String = "10086") {
        val account = Account(uid, "com.meizu.account")
        AccountManager.get(app).apply {
            addAccountExplicitly(account, null, null)
            setUserData(account, "nickname", "Ann")
            setAuthToken(account, "basic", "token-$uid")
        }
        app.sendBroadcast(Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION))
    }
}
