package com.alnovia.aicymanager

import android.app.Application
import android.os.Looper
import com.alnovia.aicymanager.account.AicyAccount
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
 * app's module. AppSwitch reads SwitchStatus, which is not in the build yet, so the switches here
 * are those of a user who left them all on.
 */
object AppKoin {
    /** The AlphaMe system service; AlphaMe keeps the first one it connects to for the process. */
    val alphaMe = AlphaMeService()

    fun start(app: Application) {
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
            })
        }
    }

    /** Runs the main looper until the condition holds (at most 30 s), as the app's threads work on. */
    fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    private object AllSwitchesOn : IAppSwitch {
        override fun getAllSwitch() = HashMap<String, Boolean>()
        override fun isAllAppSwitchOn() = true
        override fun isAppSwitchOn(key: String) = true
    }
}
