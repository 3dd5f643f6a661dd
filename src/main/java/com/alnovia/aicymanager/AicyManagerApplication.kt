/*
 * Sets up process-wide state for the app and starts its background work. attachBaseContext stores
 * the application in two static holders and registers object singletons with Koin under their
 * interfaces. onCreate then starts account login, briefing config and the timer only if privacy
 * consent is already recorded, and registers the widget web service, the wallpaper receiver and
 * the time listener. It also collects BriefingContext.dataFlow for the life of the process and
 * refreshes both card and widget on each emission. checkSetup separately turns a setup-wizard flag
 * into privacy consent, once per install.
 */
package com.alnovia.aicymanager

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings

import androidx.annotation.RequiresApi
import androidx.work.Configuration

import com.alnovia.agentapi.common.ApiManager
import com.alnovia.agentapi.coze.NetImpl
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.account.AicyAccount
import com.alnovia.aicymanager.account.IAccountManager
import com.alnovia.aicymanager.action.CardProcessor
import com.alnovia.aicymanager.ai.IAi
import com.alnovia.aicymanager.ailocal.AicyAiLocal
import com.alnovia.aicymanager.alphame.LocationUtil
import com.alnovia.aicymanager.alphame.UserPersona
import com.alnovia.aicymanager.briefing.Api
import com.alnovia.aicymanager.briefing.BriefingContext
import com.alnovia.aicymanager.briefing.timer.AicyTimer
import com.alnovia.aicymanager.datastore.AicyDataStore
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.Constant
import com.alnovia.aicymanager.lib.IAccount
import com.alnovia.aicymanager.lib.IAppSwitch
import com.alnovia.aicymanager.lib.IDataStore
import com.alnovia.aicymanager.lib.alphame.ILocation
import com.alnovia.aicymanager.lib.alphame.IUserPersona
import com.alnovia.aicymanager.lib.startActivityCatch
import com.alnovia.aicymanager.policy.PolicyUtils
import com.alnovia.aicymanager.receiver.WallPaperChangeReceiver
import com.alnovia.aicymanager.service.WidgetWebService
import com.alnovia.aicymanager.utils.WhiteListUtil
import com.alnovia.aicymanager.widget.TimeChangeListener
import com.alnovia.aicymanager.widget.WidgetViewController
import com.alnovia.aicymanager.widget.refreshCard
import com.alnovia.aicymanager.widget.refreshWidget
import com.meizu.remotesurface.SurfaceManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.dsl.bind
import org.koin.dsl.module

class AicyManagerApplication : Application(), Configuration.Provider {
    // WorkManager starts from this on first use wherever the manifest's start-up provider has not run.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * Runs before onCreate, so the static context and the Koin graph exist before any later
     * startup step or component uses them.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        //全局状态缓存设置
        AicyManagerApplication.application = this
        Constant.context = this
        Constant.APP_VERSION = "1.0.61"
        // Each registration hands an existing Kotlin object to Koin as a single and binds it to
        // its interface, so resolving ILocation, IAi and the others returns those same objects.
        startKoin {
            androidContext(this@AicyManagerApplication)
            /*领域模型注入*/
            loadKoinModules(module {
                single { LocationUtil } bind ILocation::class
                single { AicyAiLocal } bind IAi::class
                single { UserPersona } bind IUserPersona::class
                single { AicyDataStore } bind IDataStore::class
                single { AicyAccount } bind IAccount::class
                single { AppSwitch } bind IAppSwitch::class
                // The second argument is in seconds, so requests time out after 60 seconds.
                single() { NetImpl("https://picker.example", 60L).create(Api::class.java) } bind Api::class
            })
        }
    }

    private fun initAccount() {
        // Only onHandleIntent starts anything; the other callbacks log, and two of them update
        // cards after user info or account details change.
        AgentAccountManager.INSTANCE.init(this, object : IAccountManager {
            override fun onTokenGetSuccess() {
                AicyLogger.logi("initAccount onTokenGetSuccess")
            }

            override fun onTokenGetFailed() {
                AicyLogger.logi("initAccount onTokenGetFailed")
            }

            override fun onGetUserInfo() {
                AicyLogger.logi("initAccount onGetUserInfo")
                CardProcessor.INSTANCE.updateTypeNone()
            }

            override fun onAccountInfoChange() {
                super.onAccountInfoChange()
                AicyLogger.logi("initAccount onAccountInfoChange")
                refreshCard("onAccountInfoChange")
            }

            override fun onHandleIntent(intent: Intent) {
                AicyLogger.logi("initAccount onHandleIntent")
                intent.apply {
                    // Only ACTION_AUTH_GRANT is handled; any other action is ignored.
                    when (action) {
                        AgentAccountManager.ACTION_AUTH_GRANT -> {
                            try {
                                // The launch comes from the application context, not an activity,
                                // and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                this@AicyManagerApplication.startActivityCatch(this)
                            } catch (e: Exception) {
                                AicyLogger.loge("authorize token error :" + e)
                            }

                        }
                    }
                }
            }

        })
    }

    companion object {
        /**
         * lateinit: reading it before attachBaseContext has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var application: Application
    }

    fun checkSetup(callback: (() -> Unit)? = null) {
        AicyLogger.logi("checkSetup")
        val prefs: SharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        // A missing key counts as true, so the first call after install, or after app data is
        // cleared, takes the branch.
        val isFirst = prefs.getBoolean("is_first", true)
        AicyLogger.logi("isFirst:$isFirst")
        if (isFirst) {
            val isAgreeSetup =
                Settings.System.getInt(contentResolver, "com.alnovia.aicymanager.setup", 0) == 1
            val isAgreePolicy = PolicyUtils.hasAgreePrivacy()
            AicyLogger.logi("checkSetup:isAgreeSetup = $isAgreeSetup,isAgreePolicy = $isAgreePolicy")
            // Consent is recorded, and the callback runs, only in this case. For example, setup =
            // 1 and consent false gives agreePrivacy(true) and the callback. If consent is already
            // true, nothing is recorded and no callback runs.
            if (isAgreeSetup && !isAgreePolicy) {
                AicyLogger.logi("同意隐私政策 by 开机向导")
                PolicyUtils.agreePrivacy(true)
                callback?.invoke()
            }
            // Cleared whatever the branch above did, so this check never runs again even when it
            // recorded nothing.
            prefs.edit().putBoolean("is_first", false).apply()
            AicyLogger.logi("checkSetup end")
        }
    }

    fun configService() {
        AicyLogger.logi("configService")
        // Any exception is logged and swallowed, so onCreate still goes on to register the
        // receiver and listeners.
        try {
            SurfaceManager.INSTANCE.configService(
                this,
                packageName,
                WidgetWebService::class.qualifiedName
            )
        } catch (e: Exception) {
            AicyLogger.loge("configService error:" + e)
            e.printStackTrace()
        }
    }

    /*
    * 用户隐私确认后，才会执行某些初始化动作
    * */
    fun initAfterPolicy() {
        AicyLogger.logi("initAfterPolicy")
        /*接口初始化*/
        ApiManager.init(this, 360)
        /*账号登录*/
        initAccount()
        /*简报配置*/
        BriefingContext.updateConfig()
        /*Timer*/
        AicyTimer.execute()
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun onCreate() {
        super.onCreate()
        AicyLogger.logi("AicyManagerApplication create:100000061")
        /*加入白名单*/
        WhiteListUtil.addToWhiteList(this)

        // PolicyUtils is initialised before hasAgreePrivacy is queried.
        PolicyUtils.init(this, "1.0.61")
        var hasPolicy = PolicyUtils.hasAgreePrivacy()
        AicyLogger.logi("policy isAgree:$hasPolicy")
        // Without consent, ApiManager, the account, the briefing config and the timer stay
        // uninitialised here.
        if (hasPolicy) {
            initAfterPolicy()
        }
        configService()

        //监听壁纸变化
        WallPaperChangeReceiver.register()

        // Cleared before the collector below and the first refreshWidget call.
        WidgetViewController.clearHistoryIds()
        //监听简报数据变化
        GlobalScope.launch {
            // Each emission refreshes both the card and the widget. The coroutine runs in
            // GlobalScope, so it is never cancelled while the process lives.
            BriefingContext.dataFlow.collect {
                AicyLogger.logi("data change refresh")
                // 数据变化时主动刷新
                refreshCard("application_dataFlow")
                refreshWidget("application_dataFlow")
            }
        }
        // Draws the widget at startup without waiting for dataFlow to emit.
        refreshWidget("application_onCreate")
        //时间触发
        TimeChangeListener.initTimeChangeListener(this)
    }


}
