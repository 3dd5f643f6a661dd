/*
 * Shows a full-screen page that picks a background by time of day, then fills a vertical container
 * with widget-hosted cards supplied by the view model. onCreate binds the view model's hello text,
 * tip text and time value to the views and to a field. It then starts coroutines that add cards as
 * they are emitted, swap the loading spinner for the content with a fade, and react to briefing
 * data. The widget controller is cleared before each load and released in onDestroy.
 */
package com.alnovia.aicymanager

import android.app.UiModeManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import com.alnovia.aicymanager.base.BaseActivity
import com.alnovia.aicymanager.briefing.BriefingContext
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.finishAndRemoveTaskCatch
import com.alnovia.aicymanager.lib.startActivityCatch
import com.alnovia.aicymanager.utils.AppUtil
import com.alnovia.aicymanager.view.createCard
import com.alnovia.aicymanager.view.doFadeInAnimation
import com.alnovia.aicymanager.widget.WidgetViewController
import com.meizu.common.widget.LoadingView
import java.util.Calendar
import kotlinx.coroutines.launch

class ImmersivePageActivity : BaseActivity<ImmersiveViewModel>() {
    private val TAG = "ImmersivePageActivity"
    lateinit var cardContainer: LinearLayout
    lateinit var welcomeHelloText: TextView
    lateinit var welcomeTipText: TextView
    /**
     * Owns the widget host views for the cards; its ids are deleted before every card load and it
     * is released when the activity is destroyed.
     */
    val widgetViewController = WidgetViewController()

    /**
     * Holds the latest llmTime value from the view model; report() sends it, falling back to an
     * empty string when it is null.
     */
    var time: String? = ""

    /**
     * 根据当前时间获取对应的背景图
     * @return 背景图的资源ID
     */
    private fun getBgByTime(): Int {
        // Uses the 24-hour field, so 15:30 gives 15 and picks the afternoon image, while 5:00
        // falls through to the evening image.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // 夜间模式下使用夜间背景资源
        val um = getSystemService(UiModeManager::class.java)
        // Only MODE_NIGHT_YES counts as night; auto, custom or off modes all pick the day
        // drawables.
        val isNight = um.getNightMode() == UiModeManager.MODE_NIGHT_YES

        // 6:00-12:59 上午
        if (hour in 6..12) {
            return if (isNight) R.mipmap.immersive_page_night_bg_morning else R.drawable.immersive_page_bg_morning
        }
        // 13:00-18:59 下午
        if (hour in 13..18) {
            return if (isNight) R.mipmap.immersive_page_night_bg_afternoon else R.drawable.immersive_page_bg_afternoon
        }
        // 其余时间（19:00-5:59）晚上
        return if (isNight) R.mipmap.immersive_page_night_bg_evening else R.drawable.immersive_page_bg_evening
    }

    /**
     * 重新加载页面所有动态数据与视图。
     * 1. 显示加载动画，隐藏主内容
     * 2. 清空卡片容器并释放桌面小部件ID
     * 3. 重新加载卡片信息和时间
     */
    private fun reload() {
        Log.i(TAG, "reload")
        // Both views are looked up as nullable, so a layout without them skips the visibility
        // change instead of throwing.
        findViewById<LoadingView?>(R.id.loading_view)?.setVisibility(View.VISIBLE)
        findViewById<ScrollView?>(R.id.main_content)?.setVisibility(View.INVISIBLE)
        cardContainer.removeAllViews()

        /**
         * 删除所有的小部件ID
         */
        widgetViewController.deleteWidgetIds()

        // Clearing the container first matters because the cardsInfo collector only appends views,
        // so a new emission would otherwise add cards next to the old ones.
        viewModel.loadCardInfo()
        viewModel.loadingTime()
    }

    /**
     * 跳转到反馈页面，上报当前 AI 内容的问题。
     */
    private fun report() {
        // The intent goes through startActivityCatch, so a missing handler for this action is
        // handled there rather than crashing the click.
        val intent = Intent("com.meizu.feedback.aiReport")
        intent.putExtra("extra_app_name", "com.alnovia.aicymanager")
        intent.putExtra("extra_app_version", AppUtil.getVersionName())
        intent.putExtra("extra_ai_content", time ?: "")
        startActivityCatch(intent)
    }

    /**
     * Activity 创建时的初始化逻辑。
     * - 初始化页面背景等 UI
     * - 配置 AI 声明布局和加载视图
     * - 订阅 ViewModel 数据流（卡片信息、加载状态、AI 时间）
     * - 启动 BriefingContext 的数据流监听，数据为空且页面未处于前台时自动 finish
     * @param savedInstanceState 已保存的界面状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_immersive_page)

        supportActionBar?.f()

        // 设置背景图
        val root = findViewById<RelativeLayout?>(R.id.page_root)
        // The background is chosen once here; staying on the page past a boundary such as 13:00
        // keeps the old image.
        root?.setBackgroundResource(getBgByTime())

        cardContainer = findViewById<LinearLayout>(R.id.card_container)
        welcomeHelloText = findViewById<TextView>(R.id.welcome_hello_text)
        welcomeTipText = findViewById<TextView>(R.id.welcome_tip_text)

        val aiDeclareLayout = findViewById<LinearLayout?>(R.id.ai_declare_layout)
        aiDeclareLayout?.setOnClickListener { report() }

        Log.i(TAG, "onCreate")
        val now = System.currentTimeMillis()
        // The same timestamp goes to the shared topFlag and to this controller's init, so both
        // hold one value.
        WidgetViewController.topFlag = now
        widgetViewController.init(now)

        viewModel.welcomeHelloText.observe(
            this
        ) { helloText: String? -> welcomeHelloText.setText(helloText) }
        viewModel.welcomeTipText.observe(
            this
        ) { tipText: String? -> welcomeTipText.setText(tipText) }
        // Only stores the value; nothing on screen changes, it is read later when the declaration
        // layout is clicked.
        viewModel.llmTime.observe(this) { value: String? -> time = value }

        // Runs before the first loadCardInfo call so no stale views or widget ids remain when the
        // first card list arrives.
        cardContainer.removeAllViews()
        // 删除原有 widgetId
        widgetViewController.deleteWidgetIds()

        // The coroutine is tied to the activity lifecycle and is cancelled on destroy, so the
        // collector stops with the page.
        lifecycle.coroutineScope.launch {
            // 订阅卡片信息变化，动态构建卡片 UI
            viewModel.cardsInfo.collect { cards ->
                for (card in cards) {
                    // A card whose host view cannot be created is skipped, so the container can
                    // hold fewer views than the list has entries.
                    val cardView = widgetViewController.getHostView(
                        card.packageName,
                        card.providerCls,
                        card.height
                    ) ?: continue
                    val layout = createCard(this@ImmersivePageActivity, card, cardView)
                    cardContainer.addView(layout)
                }
            }
        }

        // 加载状态变化监听
        lifecycle.coroutineScope.launch {
            // 订阅加载状态，控制加载动画与主内容显示
            viewModel.loadingFinish.collect { isFinish ->
                if (isFinish) {
                    // This branch runs only for a true value; a false emission leaves the current
                    // visibility unchanged.
                    val loadingView = findViewById<LoadingView?>(R.id.loading_view)
                    loadingView?.setVisibility(View.GONE)
                    val mainContent = findViewById<ScrollView?>(R.id.main_content)
                    mainContent?.setVisibility(View.VISIBLE)
                    // 开始动画
                    welcomeHelloText.setAlpha(0f)
                    welcomeTipText.setAlpha(0f)
                    cardContainer.setAlpha(0f)
                    welcomeHelloText.doFadeInAnimation(
                        welcomeHelloText,
                        0L,
                        300L,
                        0f,
                        1f
                    )
                    welcomeTipText.doFadeInAnimation(
                        welcomeTipText,
                        300L,
                        400L,
                        0f,
                        1f
                    )
                    cardContainer.doFadeInAnimation(
                        cardContainer,
                        600L,
                        600L,
                        0f,
                        1f
                    )
                }
            }
        }

        Log.i(TAG, "loadCardInfo")
        // Called after all collectors and observers are registered so the first results have
        // listeners waiting.
        viewModel.loadCardInfo()
        viewModel.loadingTime()

        lifecycleScope.launch {
            BriefingContext.dataFlow.collect {
                val size = it.data.size
                val currentState = lifecycle.currentState
                AicyLogger.logi("page size:$size,state:$currentState", save = true)
                // An empty list closes the page only when it is not in the foreground; an empty
                // list while resumed still goes to refreshTips.
                if (size == 0 && currentState != Lifecycle.State.RESUMED) {
                    AicyLogger.logi("获取数据为空，关闭自身")
                    finishAndRemoveTaskCatch()
                } else {
                    // Posts to the main thread because refreshTips is given the card container
                    // view.
                    runOnUiThread { viewModel.refreshTips(cardContainer, it) }
                }
            }
        }
    }

    /**
     * Activity 销毁时的清理逻辑。
     * 释放小部件并关闭自身任务
     */
    override fun onDestroy() {
        super.onDestroy()
        AicyLogger.logi("onDestroy")
        widgetViewController.release()
        // Also removes the task, so destroying this activity clears it from the recent tasks list
        // as well.
        finishAndRemoveTaskCatch()
    }
}
