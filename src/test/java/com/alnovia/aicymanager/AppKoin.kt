package com.alnovia.aicymanager

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.alnovia.agentapi.coze.NetImpl
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.account.AicyAccount
import com.alnovia.aicymanager.account.IAccountManager
import com.alnovia.aicymanager.briefing.Api
import com.alnovia.aicymanager.alphame.LocationUtil
import com.alnovia.aicymanager.alphame.UserPersona
import com.alnovia.aicymanager.datastore.AicyDataStore
import com.alnovia.aicymanager.lib.Constant
import com.alnovia.aicymanager.lib.IAccount
import com.alnovia.aicymanager.lib.IAppSwitch
import com.alnovia.aicymanager.lib.IDataStore
import com.alnovia.aicymanager.lib.alphame.ILocation
import com.alnovia.aicymanager.lib.alphame.IUserPersona
import com.meizu.alphame.AlphaMeService
import com.meizu.common.alphame.AlphaMe
import com.meizu.common.alphame.IAlphaMe
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.bind
import org.koin.dsl.module
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowServiceManager

/**
 * What AicyManagerApplication.attachBaseContext does, for tests that run under a plain Application
 * (AicyManagerApplication needs the whole app in the build): Constant's context and Koin with the
 * app's module, and its Retrofit Api (pointed at the stand-in server by NetImpl's setting). AppSwitch reads SwitchStatus, which is not in the build yet, so the switches here
 * are those of a user who left them all on.
 */
object AppKoin {
    /** The AlphaMe system service; AlphaMe keeps the first one it connects to for the process. */
    val alphaMe = AlphaMeService()

    /** Starts Koin as the app does, and WorkManager running workers at once. */
    fun start(app: Application) {
        // The manifest's start-up initializer made WorkManager with its own threads: the tests take it over.
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app, Configuration.Builder().setExecutor { it.run() }.build())
        stopKoin()
        Constant.context = app
        Constant.APP_VERSION = "1.0.61"
        ShadowServiceManager.addBinderService(AlphaMe.SERVER_NAME, IAlphaMe::class.java, alphaMe)
        startKoin {
            androidContext(app)
            loadKoinModules(module {
                single { LocationUtil } bind ILocation::class
                single { UserPersona } bind IUserPersona::class
                single { AicyDataStore } bind IDataStore::class
                single { AicyAccount } bind IAccount::class
                single<IAppSwitch> { AllSwitchesOn }
                single() { NetImpl("https://picker.example", 60L).create(Api::class.java) } bind Api::class
            })
        }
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
     * The user signs in to the Flyme account (the account SDK stand-in reads the system's accounts)
     * and the app fetches its token, as AicyManagerApplication.initAccount does.
     */
    fun signIn(app: Application, uid: String = "10086") {
        val account = Account(uid, "com.meizu.account")
        AccountManager.get(app).apply {
            addAccountExplicitly(account, null, null)
            setUserData(account, "nickname", "Ann")
            setAuthToken(account, "basic", "token-$uid")
        }
        AgentAccountManager.INSTANCE.init(app, object : IAccountManager {
            override fun onHandleIntent(intent: Intent) {}
            override fun onGetUserInfo() {}
            override fun onTokenGetSuccess() {}
            override fun onTokenGetFailed() {}
        })
        waitFor { AgentAccountManager.INSTANCE.token.isNotEmpty() }
    }

    private object AllSwitchesOn : IAppSwitch {
        override fun getAllSwitch() = HashMap<String, Boolean>()
        override fun isAllAppSwitchOn() = true
        override fun isAppSwitchOn(key: String) = true
    }
}
