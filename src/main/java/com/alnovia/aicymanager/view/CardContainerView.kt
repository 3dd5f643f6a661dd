/*
 * Shows one assistant card that switches between a welcome animation, a content summary, a privacy
 * consent prompt, a login prompt and an idle greeting, according to containerType. initCardView
 * inflates and binds the views once. showInfo stores the DisplayInfo and picks the background, and
 * setContentTxt then fills the text and click handlers for the current type. A new summary goes
 * through setSummery to the delayed shaderRunnable, which marks a glow as pending.
 * checkDoLoopingAnimation starts the glow only while WidgetWebService.isShowing, and
 * setShaderAnimatingStatus moves every view between the glowing typing state and the resting
 * state, with the typer's finish callback ending it. Height changes are passed to
 * CardProcessor.INSTANCE, whose height listener is registered on attach and removed on detach.
 */
package com.alnovia.aicymanager.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alnovia.aicymanager.AicyManagerApplication
import com.alnovia.aicymanager.ImmersivePageActivity
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.account.IAccountManager
import com.alnovia.aicymanager.action.CardProcessor
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefing.dateFormat
import com.alnovia.aicymanager.data.DatePairBean
import com.alnovia.aicymanager.data.DisplayInfo
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.Util
import com.alnovia.aicymanager.lib.startActivityCatch
import com.alnovia.aicymanager.policy.PolicyUtils
import com.alnovia.aicymanager.service.WidgetWebService
import com.alnovia.aicymanager.utils.launchInMain
import com.alnovia.aicymanager.widget.refreshCard
import com.meizu.common.drawble.SurroundShaderDrawable
import com.meizu.common.text.DynamicTextView
import com.meizu.common.text.TypingStateCallback
import com.meizu.common.widget.AILoadingView

import java.util.Calendar

import org.libpag.PAGView

import p0.a_2

/**
 * @title CardContainerView  卡片容器
 * @description 通用容器
 */
@SuppressLint("ClickableViewAccessibility")
class CardContainerView (context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val TAG = "CardContainerView"

    /**
     * All lateinit views are bound by initCardView from the init block, so they are set before any
     * other member of this view can run.
     */
    private lateinit var rootView: LinearLayout
    private lateinit var contentContainerRoot: LinearLayout
    private lateinit var welcomeView: WelcomeView       //欢迎动画
    private lateinit var briefLayout: LinearLayout      // 普通内容文本
    private lateinit var cardBrief: DynamicTextView     // 普通内容文本
    private lateinit var faceImageView: ImageView
    private lateinit var aiLoadingView: AILoadingView
    private lateinit var containerTitleView: TextView   // 抬头区域
    private lateinit var actionButton: Button           // 按钮区域
    private lateinit var privacyContentView: TextView   // 隐私协议
    /**
     * Assigning this directly does not redraw anything; changeCardType, showInfo or setContentTxt
     * must run afterwards to apply it.
     */
    var containerType = EContainerType.CONTENT_SHOW     //容器显示类型，默认是普通内容
    /**
     * Stays null until showInfo; every reader uses safe calls and treats a missing summary as an
     * empty string.
     */
    private var displayInfo: DisplayInfo? = null        // 数据

    /**
     * Set by shaderRunnable when a new summary arrives, and cleared only when
     * checkDoLoopingAnimation actually starts the glow.
     */
    private var isWaitingLoopingAnimation = false       // 由于卡片不在Assistant 主域，所以需要等待域进入后进行闪光动画
    /**
     * True from doShaderAnimation until endAnimation; while it is true, setSummery drops new text
     * so the running typer is not disturbed.
     */
    private var isShaderAnimating  = false
    /**
     * Summary seen by the previous shaderRunnable run; it starts empty, so the first non-empty,
     * non-default summary is treated as new.
     */
    private var lastSummary = ""

    init {
        AicyLogger.logi("init", "CardContainerView")
        initCardView()
    }

    fun contentTest() {
        // Toggles index between 0 and 1; the else text is reached only if index was set from
        // outside to some other value, e.g. 5 gives 1 - 5 = -4.
        index = 1 - index
        Log.i(TAG, "contentTest index:"+ index)
        val nowSummary = when(index) {
            0 -> {
                "测试111111111111111"
            }
            1 -> {
                "测试222222222222222测试222222222222222测试222222222222222测试222222222222222测试222222222222222测试222222222222222测试222222222222222测试222222222222222测试222222222222222"
            }
            else -> {
                "测试333333333333333"
            }
        }
        // Marking the summary as non-default lets shaderRunnable treat it as eligible for the
        // glow; both assignments do nothing when displayInfo is null.
        displayInfo?.isDefaultSummery = false
        displayInfo?.summery = nowSummary
        setSummery()
    }
    var index = 0


    /**
     * Logs alpha and visibility of the five main views, to trace each state switch of the glow.
     */
    private fun logView(){
        logView(rootView, "rootView")
        logView(welcomeView, "welcomeView")
        logView(cardBrief,"cardBrief")
        logView(briefLayout, "briefLayout")
        logView(actionButton, "actionButton")
    }

    private fun logView(view: View, name: String = "") {
        AicyLogger.logi("$name alpha: ${view.alpha} vis:${view.visibility == VISIBLE}",TAG)

    }

    /**
     * 创建布局
     */
    @SuppressLint("InflateParams")
    fun initCardView() {
        AicyLogger.logi("initView",TAG)
        // Inflated with no parent, so the XML root's layout params are not applied; addView below
        // supplies MATCH_PARENT width and WRAP_CONTENT height instead.
        val cv = LayoutInflater.from(context).inflate(R.layout.card_container_view, null, false)
        contentContainerRoot = cv.findViewById(R.id.card_container_root)
        rootView = cv.findViewById(R.id.container_root)
        welcomeView = cv.findViewById(R.id.welcome_view)
        briefLayout = cv.findViewById(R.id.brief_layout)
        cardBrief = cv.findViewById(R.id.card_brief)
        faceImageView = cv.findViewById(R.id.face_image_view)
        aiLoadingView = cv.findViewById(R.id.ai_loading_view)
        containerTitleView = cv.findViewById(R.id.container_title)
        actionButton = cv.findViewById(R.id.child_action_1)
        privacyContentView = cv.findViewById(R.id.privacy_declare_content)
        //需要缩放适应fontsize，但mzTextSize又不支持
        val fontScale = context.resources.displayMetrics.scaledDensity
        // Pixel size is 16 times scaledDensity, which behaves like 16sp; e.g. a scaledDensity of
        // 3.0 gives 48px.
        cardBrief.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16F * fontScale)

        // With isShaderAnimating still false, this applies the resting state: it registers the
        // height listener and fills the text for the default CONTENT_SHOW type.
        setShaderAnimatingStatus()
        // Both end and cancel of the welcome animation lead to onWelcomeEndOrCancel, so a
        // cancelled welcome still moves on to the next card.
        welcomeView.setListener(object : IAnimationListener(){
            override fun onAnimationCancel(view: PAGView?) {
                super.onAnimationCancel(view)
                Log.i(TAG, "onAnimationCancel")
                onWelcomeEndOrCancel(view,this)
            }

            override fun onAnimationEnd(view: PAGView?) {
                Log.i(TAG, "onAnimationEnd")
                onWelcomeEndOrCancel(view,this)
            }

            override fun onAnimationUpdate(view: PAGView?) {
                super.onAnimationUpdate(view)
            }
        })
        val linearLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Clearing old children first means a repeated initCardView replaces the content instead
        // of stacking a second copy.
        if(childCount > 0){
            removeAllViews()
        }
        addView(cv, linearLayoutParams)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.i(TAG, "onAttachedToWindow")
        // The stored height is zeroed before the listener is registered, so the first measurement
        // after attaching counts as a change.
        CardProcessor.INSTANCE.lastHeight = 0
        CardProcessor.INSTANCE.viewHeightListen()
        aiLoadingVis(GONE)
        // A view that is re-attached redraws from the DisplayInfo it kept.
        if(displayInfo != null){
            showInfo(displayInfo!!)
        }
        resetHeight()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.i(TAG, "onDetachedFromWindow")
        CardProcessor.INSTANCE.lastHeight = 0
        // A pending shaderRunnable is dropped so it cannot start a glow on a detached view.
        removeCallbacks(shaderRunnable)
        welcomeView.endAnimation()
        // endAnimation applies the resting state, which re-registers the height listener;
        // removeViewListener therefore has to come after it to leave the listener removed.
        endAnimation()
        cardBrief.release()
        CardProcessor.INSTANCE.removeViewListener()
    }


    private fun onWelcomeEndOrCancel(view: PAGView?, listener: IAnimationListener) {
        // Detaching the listener first keeps any later callback from this PAGView from loading the
        // next card a second time.
        view?.removeListener(listener)
        launchInMain{
            Log.i(TAG, "onWelcomeEndOrCancel $view")
            welcomeView.endAnimation()
            // 欢迎或人脸背景动画播完后，开始切换到下一张卡片
            fromWelcomeToNext()
        }
    }

    /**
     * 设置卡片显示
     * 通过卡片类型，切换卡片的背景和内容种类
     */
    fun showInfo(displayInfo: DisplayInfo) {
        // Keeps containerType as it is; only the data, the background and the text colours change
        // before the text is filled for the current type.
        this.displayInfo = displayInfo
        //设置卡片着装
        contentContainerRoot.background = ContextCompat.getDrawable(context, getCardContainerBg())
        containerTitleView.setTextColor(ContextCompat.getColor(context, R.color.fd_sys_color_on_surface_default))
        cardBrief.setTextColor(ContextCompat.getColor(context,  R.color.fd_sys_color_on_surface_default))

        setContentTxt()
    }

    fun doFirstAnimationPerDayAnimation() {
        Log.i(TAG, "welcome doFirstAnimationPerDayAnimation")
        //第一次使用aicy，当日有效！
        if(containerType == EContainerType.CONTENT_SHOW && displayInfo != null && displayInfo!!.summery.isNotEmpty()) {
            doShaderAnimation()
        }
        resetHeight()
    }

    fun doWelcomeAnimation() {
        // Only the WELCOME type plays the welcome animation; every other type only asks for a new
        // height.
        if (containerType == EContainerType.WELCOME) {
            Log.i(TAG, "welcome doWelcomeAnimation")
            //欢迎动画需要播一次
            if (welcomeView.visibility != VISIBLE) {
                welcomeView.visibility = VISIBLE
            }
            resetHeight()
            welcomeView.startAnimation()
        }else{
            resetHeight()
        }
    }

    /**
     * 切换到默认的样式
     */
    private fun fromWelcomeToNext() {
        Log.i(TAG, "fromWelcomeToNext")
        // Runs in the loadCardInfo callback: the type is set first so that showInfo fills the
        // matching text, then the content layouts are shown and the title and loading view fade
        // in.
        CardProcessor.INSTANCE.loadCardInfo { cardType, displayInfo ->
            Log.i(TAG, "fromWelcomeToNext start do animation cardType:$cardType")
            containerType = cardType
            smoothlyChangeToActionType()
            showInfo(displayInfo)
            containerTitleView.doFadeInAnimation(containerTitleView,117,317,0F,1F)
            aiLoadingView.doFadeInAnimation(aiLoadingView,117,317,0F,1F)
            welcomeView.endAnimation()
        }
    }


    /**
     * 动态改变默认背景，随着场景切换
     */
    private fun getCardContainerBg(): Int {
        // Picks a background by hour: 6..11 morning, 12..17 afternoon, everything else evening;
        // e.g. 17:59 gives afternoon and 18:00 gives evening, and 03:00 falls to evening.
        val c = Calendar.getInstance()
        val hour = c[Calendar.HOUR_OF_DAY]
        return when {
            hour in 6..11 -> {R.drawable.assistant_card_bg_morning}
            hour in 12..17 -> {R.drawable.assistant_card_bg_afternoon}
            else -> R.drawable.assistant_card_bg_evening
        }
    }

    private fun toAicyApp() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // During a phone call or a communication session nothing is sent.
        val isTalking = audioManager.mode == AudioManager.MODE_IN_CALL || audioManager.mode == AudioManager.MODE_IN_COMMUNICATION
        if (isTalking) {
            //正在通话，不唤起
        }else {
            Log.i(TAG, "ask aicy now")
            val intent = Intent("flyme.intent.action.VOICE_COMMAND")
            intent.addFlags(Util.getIntentIncludeBackgroundFlag())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            intent.putExtra("param_source", "AICY_MANAGER")
            // setPackage limits delivery of the broadcast to the named package only.
            intent.setPackage("com.meizu.voiceassistant")
            context.sendBroadcast(intent)
        }

    }

    /**
     * 设置内容文本
     * 所有文本都在这里设置
     */
    private fun setContentTxt() {
        Log.i(TAG, "setContentTxt:$containerType")
        // Types without a branch, such as WELCOME, change no text here but still request a new
        // height below.
        when(containerType) {
            EContainerType.CONTENT_SHOW -> {
                setSummery()
                //按钮显示查看详情
                setActionButton()
            }
            EContainerType.PRIVACY_POLICY -> {
                // The whole-card tap is cleared, so only the policy links and the agree button
                // react.
                contentContainerRoot.setOnClickListener(null)
                //设置标题和背景
                cardBrief.text = context.getString(R.string.privacy_card_title)
                privacyContentView.visibility = VISIBLE
                privacyContentView.text = PolicyUtils.getPrivacyDialogContent(context, false)
                privacyContentView.highlightColor = Color.TRANSPARENT
                // LinkMovementMethod makes the links in the policy text clickable, and the
                // transparent highlight hides the tap highlight on them.
                privacyContentView.movementMethod = LinkMovementMethod.getInstance()
                //去掉按钮图标
                actionButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
                actionButton.text = AicyManagerApplication.application.getString(R.string.agree_use)
                actionButton.visibility = VISIBLE
                // Agreeing records a timestamp, stores the consent, runs the post-consent setup
                // and application init, then asks for the card to be refreshed.
                actionButton.setOnClickListener {
                    Util.recordTimestamp(context)
                    PolicyUtils.agreePrivacy(true)
                    PolicyUtils.runAfterAgree(context)
                    (AicyManagerApplication.application as AicyManagerApplication).initAfterPolicy()
                    refreshCard("card privacy policy")
                }
            }
            EContainerType.NONE -> {
                val drawable: Drawable? = ContextCompat.getDrawable(
                    AicyManagerApplication.application,
                    R.drawable.ask_aicy_logo
                )
                actionButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                actionButton.setCompoundDrawablePadding(a_2.a(AicyManagerApplication.application, 4.0))
                actionButton.text = AicyManagerApplication.application.getString(R.string.ask_aicy)

                // The same condition appears in resetCardType; in the first case the button is
                // hidden and the cached idle text is shown, otherwise the three-day greeting is
                // shown.
                if (Util.isOverTime(context) || BriefingCache.isHoliday()){
                    updateNoneText(AgentAccountManager.INSTANCE.nickName)
                    actionButton.visibility = GONE
                }else{
                    updateThreeDayText(AgentAccountManager.INSTANCE.nickName)
                    actionButton.visibility = VISIBLE
                }
                // A tap on the card launches the assistant only while the button is visible, so a
                // card without a button ignores the tap.
                contentContainerRoot.setOnClickListener {
                    if(actionButton.visibility == VISIBLE) {
                        toAicyApp()
                    }
                }
                actionButton.setOnClickListener{
                    toAicyApp()
                }
            }
            //未登录
            EContainerType.LOGIN -> {
                actionButton.visibility = VISIBLE
                //设置标题和背景
                cardBrief.text = AicyManagerApplication.application.getString(R.string.content_login)
                actionButton.text = AicyManagerApplication.application.getString(R.string.login_account)
                //去掉按钮图标
                actionButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
                actionButton.setOnClickListener{
                    toLogin()
                }
                contentContainerRoot.setOnClickListener {
                    toLogin()
                }
            }
            else -> {
            }
        }
        // Runs after every branch, including the empty else, since the text length may have
        // changed.
        resetHeight()
    }

    /**
     * 判断是否需要做文字动画
     */
    private fun checkDoLoopingAnimation():Boolean{
        // Returns true when a glow is running or has just been posted. A pending glow starts only
        // once the widget is showing; otherwise a CONTENT_SHOW card is refreshed into its resting
        // state.
        AicyLogger.logi("checkDoLoopingAnimation:$isShaderAnimating,cardtype:${containerType}", TAG)
        logView()
        //后续判断是否可以做了，即此时在Assistant 主域
        if (isShaderAnimating) {
            return true
        } else {
            Log.i(TAG, "checkDoLoopingAnimation isWaitingLoopingAnimation:$isWaitingLoopingAnimation isShowing:${WidgetWebService.isShowing}")
            if (isWaitingLoopingAnimation && WidgetWebService.isShowing) {
                isWaitingLoopingAnimation = false
                AicyLogger.logi("文字动画",TAG)
                // Posted rather than called, so the glow starts after the current message, once
                // the card has been shown.
                post{ doShaderAnimation()}
                return true
            }else if(containerType == EContainerType.CONTENT_SHOW) {
                AicyLogger.logi("不做文字动画",TAG)
                post{ setShaderAnimatingStatus() }
            }
        }

        return false
    }

    private fun  doShaderAnimation(){
        AicyLogger.logi("doShaderAnimation:$isShaderAnimating",TAG)
        logView()

        // Only the false-to-true change acts, so repeated calls during a glow do nothing.
        if (!isShaderAnimating) {
            isShaderAnimating = true
            setShaderAnimatingStatus()
        }
    }

    private fun endAnimation() {
        AicyLogger.logi("endAnimation:$isShaderAnimating",TAG)
        logView()

        if (isShaderAnimating) {
            isShaderAnimating = false
        }
        // Runs even when no glow was active, so calling endAnimation also reapplies the resting
        // layout.
        setShaderAnimatingStatus()
    }

    // {lastSummary, isDefaultSummery}
    val shaderRunnable: Runnable = Runnable {
        // The glow is queued only when the summary is non-empty, is not the default text and
        // differs from lastSummary, the summary of the previous check, which then takes the new one.
        // Otherwise the runnable only re-checks the pending and running state.
        if (lastSummary != displayInfo?.summery && !displayInfo?.summery.isNullOrEmpty() && displayInfo?.isDefaultSummery != true) {
            isWaitingLoopingAnimation = true//让逻辑播放动画
        }
        // lastSummary always moves forward, so the same summary does not glow twice: "A" glows
        // once, and a later setSummery with "A" only re-checks state.
        lastSummary = displayInfo?.summery ?: ""
        // Runs even without a new summary, so a glow left pending by an earlier run can still
        // start here.
        checkDoLoopingAnimation()
    }

    /**
     * 这里判断卡片内容是否真的需要闪光动画
     */
    private fun setSummery() {
        Log.i(TAG, "setSummery:${displayInfo?.summery}")
        val nowSummary = displayInfo?.summery ?: ""
        // While the glow is typing, a new summary is ignored; it is not queued for later.
        if (isShaderAnimating) {
            AicyLogger.logi("setSummery is shadar running return ",TAG)
            return
        }
        if (isShaderAnimating) return
        cardBrief.text = appendHelloText(nowSummary)
        requestLayout()
        //更新完内容，会不会马上就布局刷新了呢！？万一卡住了，此时开启框的时候会再次回去判断的
        removeCallbacks(shaderRunnable)
        postDelayed(shaderRunnable, 50)
    }

    /*
     * 切换到内容的样式
     */
    private fun smoothlyChangeToActionType() {
        // Switches visibility at once, with no animation of its own.
        contentContainerRoot.visibility = VISIBLE
        briefLayout.visibility = VISIBLE
        welcomeView.visibility = GONE
    }

    /**
     * 设置按钮
     * 点击了进入详情页面
     */
    private fun setActionButton() {
        Log.i(TAG, "setActionButton()")
        actionButton.visibility = VISIBLE
        actionButton.text = AicyManagerApplication.application.getString(R.string.check_detail)
        //去掉按钮图标
        actionButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
        // Card and button open the same page; FLAG_ACTIVITY_NEW_TASK is required because the
        // view's context may not be an Activity.
        contentContainerRoot.setOnClickListener{
            context.startActivityCatch(
                Intent(context, ImmersivePageActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }
        actionButton.setOnClickListener{
            context.startActivityCatch(
                Intent(context, ImmersivePageActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }
    }

    /**
     * 改变展示样式
     */
    fun changeCardType(type: EContainerType){
        // Only visibility and background are switched here; apart from NONE, the text is filled
        // later by showInfo or setContentTxt.
        containerType = type
        resetCardType()
    }

    /**
     * 重设置类型
     */
    fun resetCardType(){
        Log.i(TAG, "resetCardType $containerType")
        when(containerType) {
            EContainerType.WELCOME -> {
                // The welcome type shows the welcome background and animation and hides the
                // content area.
                rootView.setBackgroundResource(R.drawable.action_card_container_root_welcome_bg)
                contentContainerRoot.visibility = GONE
                welcomeView.visibility = VISIBLE
                actionButton.visibility = VISIBLE
            }
            else -> {
                rootView.background = null
                contentContainerRoot.visibility = VISIBLE
                welcomeView.visibility = GONE
                if(EContainerType.NONE == containerType){
                    // Recomputes the NONE button with the same condition as setContentTxt, then
                    // refills the idle text.
                    actionButton.setVisibility(if (Util.isOverTime(context) || BriefingCache.isHoliday()) GONE else VISIBLE)
                    setContentTxt()
                }else {
                    actionButton.visibility = VISIBLE
                }
                //不是欢迎的显示位置，那就都可以显示了
                briefLayout.visibility = VISIBLE
                if(containerType == EContainerType.PRIVACY_POLICY) {
                    privacyContentView.visibility = VISIBLE
                }else {
                    privacyContentView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 背景是恢复默认的背景
     */
    private fun endShaderAnimation(){
        //就卡片是普通卡片样式
        rootView.alpha = 1F
        // Reverses startShaderAnimation: alpha goes from 0.7 back to 1 and the glow background is
        // removed.
        rootView.background = null
    }

    /**
     * shader结束，其他的View的显示与隐藏逻辑
     */
    private fun setShaderAnimatingStatus() {
        Log.i(TAG, "setShaderAnimatingStatus: $isShaderAnimating")
        logView()
        try {
            // Glow state: height updates are paused and the brief text is pinned to its current
            // height, so typing does not resize the card. The face and title are hidden, the
            // loading dots are shown and the typer restarts with greeting plus summary.
            if (isShaderAnimating){
                CardProcessor.INSTANCE.removeViewListener()
                var layoutParams = cardBrief.layoutParams
                layoutParams.height = cardBrief.height
                cardBrief.layoutParams = layoutParams
                faceImageView.visibility = GONE
                aiLoadingVis(VISIBLE)
                containerTitleView.visibility = GONE
                cardBrief.visibility = VISIBLE
                cardBrief.release()
                cardBrief.setDynamicColor(Color.parseColor("#80C36AFF"))
                cardBrief.speed = 100
                cardBrief.addText(appendHelloText(displayInfo?.summery ?: ""))
                startShaderAnimation()
                // INVISIBLE, not GONE, keeps the button's space so the card height stays the same
                // during the glow.
                actionButton.visibility = INVISIBLE
            }else {
                // Resting state: height updates resume, the text wraps again and the full text is
                // set at once, through setContentTxt for types other than CONTENT_SHOW.
                CardProcessor.INSTANCE.viewHeightListen()
                var layoutParams = cardBrief.layoutParams
                layoutParams.height = LayoutParams.WRAP_CONTENT
                cardBrief.layoutParams = layoutParams
                faceImageView.visibility = VISIBLE
                aiLoadingVis(GONE)
                containerTitleView.visibility = VISIBLE
                cardBrief.visibility = VISIBLE
                cardBrief.release()
                if(containerType == EContainerType.CONTENT_SHOW){
                    cardBrief.text = appendHelloText(displayInfo?.summery ?: "")
                    setActionButton()
                }else {
                    setContentTxt()
                }

                endShaderAnimation()
                kotlin.runCatching {  resetHeight() }
            }
        } catch(e :Exception){
            AicyLogger.loge("setShaderAnimatingStatus error:$e")
        }

    }

    /**
     * 设置开始闪光动画
     * 设置结束的动画
     */
    private fun startShaderAnimation() {
        rootView.setBackgroundResource(R.drawable.surrounded_shader_glow_inner_drawable)
        // The glow drawable is started only on API 33 and above; on older versions the background
        // is only set, without the start call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            (rootView.background as SurroundShaderDrawable).startShaderAnimation()
        }
        rootView.alpha = 0.7F
        // When the typer finishes the text, endAnimation returns the card to the resting state,
        // which ends each glow cycle.
        cardBrief.typerAnimController.setOnTypingStateCallback(object : TypingStateCallback {
            override fun onLineFeed(whole: String?, index: Int): Boolean {
                return true
            }
            override fun onTyperFinish(whole: String?) {
                endAnimation()
            }
            override fun onTyping() {}
        })
    }
    /**
     * 手机自带的AI加载动画View
     * vis： VISIBLE GONE
     */
    private fun aiLoadingVis(vis: Int){
        // Sets visibility, then posts start or cancel of the dots to the view's own queue; the
        // choice follows the visibility read back after the set. Errors are logged and skipped.
        AicyLogger.logi("aiLoadingVis vis:${vis == VISIBLE}")
        // 加载动画出错时只记录日志
        try {
            aiLoadingView.visibility = vis
            //启动点的动画
            val runnable = if (aiLoadingView.visibility == VISIBLE) {
                Runnable {aiLoadingView.startLoadAnim(); AicyLogger.logi("aiLoadingVis start",TAG)}
            } else {
                Runnable {aiLoadingView.cancelLoadAnim(); AicyLogger.logi("aiLoadingVis cancel", TAG)}
            }
            aiLoadingView.post(runnable)
        } catch (e: Exception) {
            AicyLogger.loge("aiLoadingVis:$e")
        }

    }

    /**
     * 布局重设置一下高度，因为内容可能发生变化
     * 在外部调用的统一方法
     */
    private fun resetHeight() {
        // CardProcessor measures on a later turn of the message queue, not inside the caller.
        post{  CardProcessor.INSTANCE.resetHeight() }
    }



    /**
     * Returns the idle text pair cached for today: if the stored date equals today's formatted
     * date and a pair exists, it is reused. Otherwise a new pair is created and stored; e.g. calls
     * at 09:00 and 15:00 on the same day share one text.
     */
    private fun getNoneText(): Pair<String?, Boolean>? {
        val nowDate = System.currentTimeMillis().dateFormat()
        val noneDate = noneDatePair?.date
        val noneText = noneDatePair?.pair?.first
        AicyLogger.logi("getNoneText nowDate:$nowDate  none date:$noneDate,text:$noneText",TAG)
        //如果在同一天，使用上一次随机的结果
        if (noneDatePair?.date == nowDate) {
            noneDatePair?.pair?.let {
                return it
            }
        }
        noneDatePair = DatePairBean(nowDate, BriefingCache.createNoneText())
        return noneDatePair?.pair
    }
    /**
     * Held per view instance, so a newly created card view draws a new idle text.
     */
    var noneDatePair: DatePairBean? = null

    /**
     * 登录接入
     */
    private fun toLogin(){
        // Only onHandleIntent acts, and only for ACTION_LOGIN intents, which it starts as a new
        // task from the application context; the other callbacks do nothing.
        AgentAccountManager.INSTANCE.toLogin(object : IAccountManager {
            override fun onTokenGetSuccess() {}
            override fun onTokenGetFailed() {}
            override fun onGetUserInfo() {}
            override fun onHandleIntent(intent: Intent) {
                if (intent.action == AgentAccountManager.ACTION_LOGIN) {
                    AicyManagerApplication.application.startActivityCatch(
                        intent.apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    )
                }
            }

        })
    }


    /**
     * 问候语
     */
    private fun appendHelloText(content:String):String{
        // An empty nickname ends the greeting with "!", otherwise with "，" + nickname + "."; e.g.
        // empty nickname and content "Rain" give text_hello + "!\nRain".
        AicyLogger.logi("appendHelloText:$content")
        var nickname = if(TextUtils.isEmpty(AgentAccountManager.INSTANCE.nickName))"!" else
            "，"+AgentAccountManager.INSTANCE.nickName+"."
        return context.getString(R.string.text_hello)+nickname+"\n"+content
    }

    /**
     * Called when the card comes into view; a glow that was waiting because the widget was not
     * showing can start here.
     */
    fun slideInFromAssistant() {
        Log.i(TAG, "slideInFromAssistant")

        checkDoLoopingAnimation()
        resetHeight()

    }

    /**
     * The greeting line is added only when the pair's second value is true; a null pair or null
     * text falls back to text_lucky_day.
     */
    @SuppressLint("SetTextI18n")
    fun updateNoneText(nickName: String) {
        //无三日
        var contentDefault  = if(nickName.isEmpty()) context.getString(R.string.text_hello)+"\n"
            else context.getString(R.string.text_hello)+"，"+nickName+".\n"
        val none = getNoneText()
        val noneText = none?.first ?: context.getString(R.string.text_lucky_day)
        AicyLogger.logi("updateHelloText noneText:$noneText",TAG)
        cardBrief.text = (if(none?.second == true) contentDefault else "") + noneText
    }
    /**
     * Greeting plus the three-day text, built fresh each call with no daily cache.
     */
    fun updateThreeDayText(nickName: String) {
        //闲时三日
        var contentDefault  = if(nickName.isEmpty()) context.getString(R.string.text_hello)+"\n"+context.getString(R.string.card_three_days_greet)
                else context.getString(R.string.text_hello)+"，"+nickName+".\n"+context.getString(R.string.card_three_days_greet)
        cardBrief.text = contentDefault
    }
}
