/*
 * Plays a bundled PAG welcome animation once inside a PAGView. The file is loaded with a fixed
 * duration and stretch mode at construction, and loaded again before playing if it is not yet set.
 * startAnimation waits on a background coroutine while a first-frame seek is flagged, then on the
 * main thread makes the view visible and calls startPlay. startPlay calls start, which swaps
 * listeners, resets progress and begins playback. The playing flag stops repeated starts from
 * restarting playback until endAnimation hides the view and clears the flag.
 */
package com.alnovia.aicymanager.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.service.WidgetWebService
import com.alnovia.aicymanager.utils.launchInIo
import com.alnovia.aicymanager.utils.launchInMain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.libpag.PAGFile
import org.libpag.PAGView

class WelcomeAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : PAGView(context, attrs, defStyleAttr) {
    /**
     * Holds the loaded animation; start reads its path, so it must be initialized before start
     * runs.
     */
    private lateinit var startLoadingFile: PAGFile
    private var playing: Boolean = false
    /**
     * Must be set before startAnimation, because the main-thread step dereferences it with !! and
     * throws if it is still null.
     */
    var animatelistener: IAnimationListener? = null
    /**
     * True while a first-frame seek is in progress; startAnimation polls it, and the update
     * listener in setToFirstFrame clears it once frame 1 is reached.
     */
    private var isSeekingToFirstFrame: Boolean = false
    private var localListener: IAnimationListener? = null

    init {
        startLoadingFile =
            init(
                PAGFile.Load(context.assets, "welcome_card_animation.pag"),
                980000,
                0
            )

        visibility = View.VISIBLE

        Log.d("PAGView", "welcome init() :${WidgetWebService.isShowing}")
    }

    /**
     * Applies the duration and time stretch mode to the file in place and returns the same
     * instance, so the call can sit inside an assignment.
     */
    private fun init(pagFile: PAGFile, duration: Long, timeStretchMode: Int): PAGFile {
        pagFile.setDuration(duration)
        pagFile.setTimeStretchMode(timeStretchMode)
        return pagFile
    }

    private fun seekToFirstFrame(
        listener: IAnimationListener,
    ) {
        // Same lazy load as in startPlay, so the path lookup inside start has a file to read.
        if (!this::startLoadingFile.isInitialized) {
            startLoadingFile =
                init(
                    PAGFile.Load(context.assets, "welcome_card_animation.pag"),
                    980000,
                    0
                )
        }
        if (!isSeekingToFirstFrame) {
            // 暂停下停在第一帧，第一次播放
            Log.i("PAGView", "set to First frame startPlay()")
            start(this, listener)
        }
        isSeekingToFirstFrame = true
    }

    private fun setToFirstFrame() {
        Log.i("PAGView", "welcome setToFirstFrame()")


        // Pauses playback once the view reports frame 1, leaving the first frame on screen; the
        // frame check runs on the main thread.
        val listener = object : IAnimationListener() {
            override fun onAnimationUpdate(pagView: PAGView?) {
                super.onAnimationUpdate(pagView)
                pagView?.let {
                    launchInMain {
                        Log.i("PAGView", "onAnimationUpdate frame:${pagView.currentFrame()}")
                        if (pagView.currentFrame() == 1L) {
                            pause()
                            isSeekingToFirstFrame = false
                        }
                    }

                }
            }

        }
        // Kept so the next start call can unregister it before adding a new listener.
        localListener = listener

        seekToFirstFrame(listener)
    }

    private fun start(pagView: PAGView, listener: IAnimationListener): PAGView {
        AicyLogger.logd("PAGView.start() isVis:${pagView.visibility == PAGView.VISIBLE}")

        // Removing both the previous local listener and the incoming one before adding keeps the
        // incoming listener registered exactly once, even when start is called again with the same
        // object.
        localListener?.let {
            pagView.removeListener(it)
        }
        pagView.removeListener(listener)
        pagView.addListener(listener)

        // One repeat with progress reset to 0.0 plays the animation a single time from its
        // beginning.
        pagView.setRepeatCount(1)
        pagView.setMaxFrameRate(60f)
        pagView.setPath(startLoadingFile.path())
        pagView.setProgress(0.0)

        launchInIo {
            Log.i("PAGView", "welcome start()")
            pagView.play()
        }

        return pagView
    }

    internal fun startPlay(
        listener: IAnimationListener
    ) {
        AicyLogger.logi("startPlay")

        if (!this::startLoadingFile.isInitialized) {
            startLoadingFile =
                init(
                    PAGFile.Load(context.assets, "welcome_card_animation.pag"),
                    980000,
                    0
                )
        }

        // A second call while playing only keeps the flag set; it does not restart the animation.
        if (!playing) {
            Log.i("PAGView", "startPlay()")
            start(this, listener)
        }
        playing = true
    }

    private fun stopPlay() {
        Log.d("PAGView", "stopPlay() playing:${playing}")
        // stop runs only when playback was started and the file exists; the flag is cleared either
        // way.
        if (playing && this::startLoadingFile.isInitialized) {
            stop()
        }
        playing = false
    }

    fun endAnimation() {
        visibility = View.GONE
        stopPlay()
    }

    fun startAnimation() {

        CoroutineScope(Dispatchers.IO).launch {
            // 等seekToFirstFrame最多等2s
            AicyLogger.logi("isSeekingToFirstFrame:${isSeekingToFirstFrame}")
            // Polls every 100 ms for at most 20 rounds, so the wait ends after about 2 s even if
            // the seek flag never clears; for example, cnt reaching 20 logs 2.0.
            var cnt = 0
            while (isSeekingToFirstFrame && cnt < 20) {
                Log.d("PAGView", "startAnimation wait")
                delay(100)
                cnt++
            }
            AicyLogger.logi("wait ${cnt * 0.1}秒")


            // 回到主线程
            CoroutineScope(Dispatchers.Main).launch {
                visibility = View.VISIBLE
                startPlay(animatelistener!!)
            }
        }
    }
}
