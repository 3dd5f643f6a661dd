/*
 * Hosts a card container view as a remote surface and picks an entry animation each time the
 * surface is half-shown. onCreateView builds the view in a themed context and stores it in
 * CardProcessor's shared containerView field, where later callbacks reach it. onServiceConnected
 * starts CardProcessor setup on the main dispatcher, and onServiceDisconnected clears the shared
 * view. On a half-show with the main switch on, card info is loaded and a welcome, daily or
 * slide-in animation is chosen, using a stored date string so the daily animation runs at most
 * once per calendar day.
 */
package com.alnovia.aicymanager.service

import android.content.Context
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import com.alnovia.aicymanager.AicyManagerApplication
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.action.CardProcessor
import com.alnovia.aicymanager.policy.SwitchStatus
import com.alnovia.aicymanager.utils.SPUtils
import com.alnovia.aicymanager.utils.launchInMain
import com.alnovia.aicymanager.view.CardContainerView
import com.alnovia.aicymanager.view.EContainerType
import com.meizu.remotesurface.service.SurfaceRemoteService
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WidgetWebService : SurfaceRemoteService() {
    private val TAG = "WidgetWebService"
    companion object{
        /**
         * Mirrors the last flag passed to onSurfaceShowHalf; this class only writes it.
         */
        var isShowing = false
        /**
         * Preferences key under which the date of the last animation is stored as text.
         */
        var KEY_ANIMATION_DATE = "last_animation_date"
    }


    override fun onCreateView(context: Context): View {
        Log.i(TAG, "onCreateView")
        val themeContext = ContextThemeWrapper(
            context,
            R.style.Theme_Flyme_AppCompat_Light_Color_Blue_WhiteTitleBar
        )
        // Each call replaces the shared view, so the CardProcessor calls below and any later
        // animation lambdas act on this newest instance.
        CardProcessor.containerView = CardContainerView(themeContext, null)
        CardProcessor.INSTANCE.loadAndShowData(CardProcessor.containerView!!)
        CardProcessor.INSTANCE.removeViewListener()
        CardProcessor.INSTANCE.viewHeightListen()
        // Posted, so resetHeight runs on a later pass of the view's message queue rather than
        // during onCreateView.
        CardProcessor.containerView?.post {
            CardProcessor.INSTANCE.resetHeight()
        }

        return CardProcessor.containerView!!
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        Log.i(TAG, "onServiceConnected")
        // A fresh scope per connection; within it, accountListen starts only after init returns.
        CoroutineScope(Dispatchers.Main).launch {
            CardProcessor.INSTANCE.init()
            CardProcessor.INSTANCE.accountListen()
        }
    }

    override fun onServiceDisconnected() {
        super.onServiceDisconnected()
        Log.i(TAG, "onServiceDisconnected")
        // Later animation lambdas use safe calls, so once this is null they do nothing.
        CardProcessor.containerView = null
    }

    override fun onSurfaceShowHalf(isShow: Boolean) {
        super.onSurfaceShowHalf(isShow)
        Log.i(TAG, "onSurfaceShowHalf isShow:$isShow")
        isShowing = isShow
        // Hiding the surface or a switched-off main switch only updates isShowing.
        if (isShow && SwitchStatus.isMainSwitchOn()){
            CardProcessor.INSTANCE.loadCardInfo { cardType, displayInfo ->
                Log.i(TAG, "onSurfaceShowHalf cardType:$cardType view null?:${CardProcessor.containerView == null}")
              // A welcome card also marks today, so a non-welcome card shown later that same day
              // slides in instead of running the daily animation.
              val animation: () -> Unit = if (cardType  == EContainerType.WELCOME ) {
                  CardProcessor.containerView?.resetCardType()
                  markAnimationExecutedToday();
                  {
                      CardProcessor.containerView?.doWelcomeAnimation()
                  }
              }  else {
                  CardProcessor.containerView?.resetCardType()
                  // The date check and mark happen here, before the chosen animation runs.
                  val canDoDailyAnimation = canExecuteAnimationToday()
                  Log.i(TAG, "onSurfaceShowHalf canDoDailyAnimation:$canDoDailyAnimation")
                  if (canDoDailyAnimation) {
                      markAnimationExecutedToday();
                      {
                          CardProcessor.containerView?.doFirstAnimationPerDayAnimation()
                      }
                  }else {
                      {
                          CardProcessor.containerView?.slideInFromAssistant()
                      }
                  }
              }
                // Only the returned lambda is deferred; resetCardType and the date write have
                // already run inside the callback.
                launchInMain(animation)
            }
        }
    }

    // 检查今天是否已经执行过操作
    private fun canExecuteAnimationToday(): Boolean {
        val context: Context = AicyManagerApplication.application
        // 获取上次执行的日期
        val lastExecutedDate: String? =
            SPUtils.getString(
                context,
                KEY_ANIMATION_DATE,
                ""
            )

        // 获取当前日期
        val currentDate = getCurrentDate()
        Log.d(TAG,"canExecuteAnimationToday lastExecutedDate:" + lastExecutedDate + " currentDate:" + currentDate )

        // 如果上次执行的日期与当前日期不同，则可以执行
        return lastExecutedDate != currentDate
    }

    // 获取当前日期的字符串表示，格式为 'YYYY-MM-DD'
    private fun getCurrentDate(): String {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so January gives 0 and becomes 1.
        val month = calendar.get(Calendar.MONTH) + 1 // 月份是从0开始的
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Padded fields turn month 3 and day 7 into 03 and 07; the stored string is compared as
        // text, so this format must stay identical between writes and reads.
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day)
    }

    // 更新上次执行的操作日期
    private fun markAnimationExecutedToday() {
        val context: Context = AicyManagerApplication.application
        // 获取当前日期
        val currentDate = getCurrentDate()
        Log.i(TAG,"markAnimationExecutedToday currentDate:" + currentDate )
        // 存储当前日期为上次执行日期
        SPUtils.putString(context, KEY_ANIMATION_DATE, currentDate)
    }
}
