/*
 * Picks which container state the card shows (welcome, login, privacy policy, content or none) and
 * builds its content from the cached briefing. Loading runs on an IO coroutine and hands the
 * result to a main-thread callback that updates the view. The remote surface is shown, hidden and
 * resized through SurfaceManager, and height pushes are throttled. The companion's containerView
 * and viewListener are shared by every method that touches the view, so most steps do nothing
 * until containerView is set.
 */
package com.alnovia.aicymanager.action

import android.annotation.SuppressLint
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver

import androidx.annotation.WorkerThread

import com.alnovia.aicymanager.WelcomeCardManager
import com.alnovia.aicymanager.account.AccountReceiver
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.data.DisplayCard
import com.alnovia.aicymanager.data.DisplayInfo
import com.alnovia.aicymanager.data.ECardDirection
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.Util
import com.alnovia.aicymanager.lib.cancelCatch
import com.alnovia.aicymanager.policy.PolicyUtils
import com.alnovia.aicymanager.policy.SwitchStatus
import com.alnovia.aicymanager.utils.launchInIo
import com.alnovia.aicymanager.utils.launchInMain
import com.alnovia.aicymanager.view.CardContainerView
import com.alnovia.aicymanager.view.EContainerType
import com.alnovia.aicymanager.widget.refreshCard
import com.meizu.remotesurface.SurfaceManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.min

class CardProcessor {
    /**
     * Elapsed-realtime of the last successful height push; at 0 the first push is not delayed.
     */
    var lastUpdateTime = 0L
    var updateJob: Job? = null
    /**
     * Minimum spacing in milliseconds between two height pushes to the surface.
     */
    val DELAY = 300L
    /**
     * Only written and logged after each successful push.
     */
    var lastHeight = -1

    companion object {
        private val TAG = "CardProcessor"

        @SuppressLint("StaticFieldLeak")
        var containerView: CardContainerView? = null
        var viewListener: ViewTreeObserver.OnGlobalLayoutListener? = null

        /**
         * One shared instance, created on first access.
         */
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CardProcessor() }
    }

    /**
     * The order of the branches sets priority: welcome beats login, login beats privacy, and
     * privacy beats content. For example, a logged-out user with cards still gets LOGIN.
     */
    private fun showCardType(displayInfo: DisplayInfo): EContainerType {
        val showWelcomeCard = WelcomeCardManager.canShow()
        Log.i(TAG, "showContainerType showWelcomeCard:${showWelcomeCard}")
        val cards = displayInfo.cards
        AicyLogger.logi("displayInfo data len:${cards?.size}")
        val login = AgentAccountManager.INSTANCE.isLoggedIn()
        val hasAgree = PolicyUtils.hasAgreePrivacy()
        return when {
            showWelcomeCard -> {
                EContainerType.WELCOME
            }
            !login -> {
                EContainerType.LOGIN
            }
            !hasAgree -> {
                EContainerType.PRIVACY_POLICY
            }
            displayInfo.cards.isNotEmpty() -> {
                EContainerType.CONTENT_SHOW
            }
            else -> {
                EContainerType.NONE
            }
        }
    }

    /**
     * Runs on IO. With the main switch on, an existing view is reloaded; without a view, the
     * surface is only shown.
     */
    fun init() {
        launchInIo {
            AicyLogger.logi("init,${SwitchStatus.isMainSwitchOn()}",TAG)
            if (SwitchStatus.isMainSwitchOn()) {
                Log.i(TAG, "init load or show")
                val view = containerView
                if (view != null) {
                    loadAndShowData(view)
                } else {
                    showCard()
                }
            } else {
                hideCard()
            }
        }
    }

    fun hideCard() {
        Log.i(TAG, "hideCard")
        SurfaceManager.INSTANCE.hide()
    }

    fun showCard() {
        Log.i(TAG, "showCard")
        SurfaceManager.INSTANCE.show()
    }

    /**
     * Loading and type selection run off the main thread, and the callback is posted to main
     * because it updates views.
     */
    fun loadCardInfo(function: (EContainerType, DisplayInfo) -> Unit) {
        launchInIo {
            val displayInfo = loadDisplayInfo()
            val showCardType = showCardType(displayInfo)
            launchInMain {
                function(showCardType, displayInfo)
            }
        }
    }

    @WorkerThread
    fun loadDisplayInfo(): DisplayInfo {
        val displayInfo = DisplayInfo()
        val list = mutableListOf<DisplayCard>()
        val data = BriefingCache.getData("loadDisplayInfo")
        if (data.summary.isNullOrEmpty()) {
            // A null generated summary becomes an empty string.
            displayInfo.summery = BriefingCache.createSummary(true) ?: ""
            displayInfo.isDefaultSummery = true
        } else {
            displayInfo.summery = data.summary!!
            displayInfo.isDefaultSummery = false
        }
        displayInfo.prologue = data.prologue ?: ""
        // Inactive entries are skipped, so only shown cards count toward the side they take.
        data.data.forEach { bizCardInfo ->
            if (bizCardInfo.isActive) {
                // For example, entries that are active, inactive, active get LEFT and then RIGHT,
                // because list.size is 0 and then 1.
                val card = DisplayCard.fromBizCardInfo(bizCardInfo)
                // cards alternate between left and right by their position among the shown cards
                card.direction = if (list.size % 2 == 0) ECardDirection.LEFT else ECardDirection.RIGHT
                list.add(card)
            }
        }
        displayInfo.cards = list
        return displayInfo
    }

    fun removeViewListener() {
        Log.i(TAG, "tree observer removeViewListener")
        // Clearing the reference lets viewHeightListen register a fresh listener later.
        if (viewListener != null) {
            containerView?.viewTreeObserver?.removeOnGlobalLayoutListener(viewListener)
            viewListener = null
        }
    }

    /**
     * Measures at the view's exact current width with unspecified height to get the content's
     * natural height, then sends it through the throttle.
     */
    fun resetHeight() {
        containerView?.let {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY)
            val heightSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            it.measure(widthSpec, heightSpec)
            updateHeight(it.measuredHeight)
        }
    }

    private fun updateHeight(height: Int) {
        AicyLogger.logi("updateHeight:$height")
        val nowTime = SystemClock.elapsedRealtime()
        // This is the time left before DELAY ms have passed since the last push, never more than
        // DELAY. If the last push was at 1000 and now is 1100, it waits 200 ms; if now is 1500,
        // the value is -200 and the push is immediate.
        val delayTime = min(lastUpdateTime + DELAY - nowTime, DELAY)
        AicyLogger.logi("delayTime:$delayTime,lastUpdateTime:$lastUpdateTime,nowTime:$nowTime")
        // Cancelling the pending job means only the newest height of a burst reaches the surface.
        updateJob?.cancelCatch("update_height_job")
        updateJob = GlobalScope.launch(Dispatchers.Main) {
            if (delayTime > 0) {
                delay(delayTime)
            }
            doUpdateHeight(height)
        }
    }

    private fun doUpdateHeight(height: Int) {
        AicyLogger.logi("real updateHeight:$height")
        try {
            SurfaceManager.INSTANCE.updateHeight(height)
            // The throttle window only restarts after a successful push; a failed push is logged
            // and leaves lastUpdateTime unchanged.
            lastUpdateTime = SystemClock.elapsedRealtime()
            AicyLogger.logi("doUpdateHeight:$height,lastUpdateTime:$lastUpdateTime,lastHeight:$lastHeight")
            lastHeight = height
        } catch (e: Exception) {
            AicyLogger.logi("doUpdateHeight error:$e")
        }
    }

    /**
     * Shows the surface, then switches the container type and fills in the content on the main
     * thread.
     */
    fun loadAndShowData(view: CardContainerView) {
        Log.i(TAG, "loadAndShowData")
        loadCardInfo { type, displayInfo ->
            Log.i(TAG, "loadAndShowData action size:${displayInfo.cards.size} containerType:${type}")
            showCard()
            view.changeCardType(type)
            view.showInfo(displayInfo)
        }
    }

    fun reloadCardData() {
        Log.i(
            TAG,
            "reloadCardData has containerView:${containerView != null}"
        )
        if (SwitchStatus.isMainSwitchOn()) {
            val view = containerView
            // The reload is skipped while the welcome card is up, so the welcome card is not
            // replaced.
            if (view != null && view.containerType != EContainerType.WELCOME) {
                loadAndShowData(view)
            }
        }

    }

    fun viewHeightListen() {
        Log.i(TAG, "tree observer viewHeightListen viewListener null :${viewListener == null}")
        // viewListener is stored even when containerView is null. Later calls then skip
        // registration until removeViewListener clears it.
        if (viewListener == null) {
            // Every global layout pass re-measures and pushes the height.
            viewListener = ViewTreeObserver.OnGlobalLayoutListener {
                resetHeight()
            }
            containerView?.viewTreeObserver?.addOnGlobalLayoutListener(viewListener)
            Log.i(TAG, "viewHeightListen register a:${containerView?.viewTreeObserver == null}")
        }
    }

    fun updateTypeNone() {
        AicyLogger.logi("updateTypeNone :${AgentAccountManager.INSTANCE.nickName}")
        if (SwitchStatus.isMainSwitchOn()) {
            val view = containerView
            if (view != null) {
                // The nickname text is only updated in the NONE state, and only when
                // Util.isOverTime or BriefingCache.isHoliday holds.
                if (view.containerType == EContainerType.NONE) {
                    val context = containerView!!.context
                    if (Util.isOverTime(context) || BriefingCache.isHoliday()) {
                        view.updateNoneText(AgentAccountManager.INSTANCE.nickName)
                    }
                }
            }
        }
    }

    suspend fun accountListen(){
        // Suspends for as long as the collection runs, so it needs its own coroutine. Each
        // login-status emission refreshes the card.
        AccountReceiver.loginStatus.collect {
            refreshCard("accountListen")
        }
    }

    fun resetCard() {
        // The welcome state is cleared before loading, so the container type is computed after the
        // clear.
        WelcomeCardManager.clear()
        // Unlike loadAndShowData, this neither checks the main switch nor calls showCard.
        loadCardInfo { type, displayInfo ->
            Log.i(TAG, "resetCard cardType:${type} ")
            containerView?.changeCardType(type)
            containerView?.showInfo(displayInfo)
        }
    }


}
