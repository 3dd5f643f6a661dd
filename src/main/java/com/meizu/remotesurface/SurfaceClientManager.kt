/*
 * Keeps one connection to a remote service named by a content provider and shows that service's
 * surface inside a WidgetSurfaceView. Binding starts from init, from provider changes, or from a
 * retry loop after a disconnect. Once connected, the manager registers a callback for height and
 * visibility updates, watches for binder death, and sends the view's host token through a
 * Messenger. The reply comes back to InnerHandler as a SurfacePackage. Binder calls go through
 * safeBinderCall under one lock, and surface work is posted to the main-looper handler.
 */
package com.meizu.remotesurface

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceControl
import android.view.SurfaceControlViewHost
import android.view.View

import com.meizu.remotesurface.callback.ISurfaceDataCallback
import com.meizu.remotesurface.provider.ProviderHelper
import com.meizu.remotesurface.surface.WidgetSurfaceView

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Singleton with a private constructor, reached through INSTANCE.
 */
class SurfaceClientManager private constructor() {

    /**
     * Cached target component; startBindService rebuilds it only when the configured package or
     * class name differs from it.
     */
    private var mComponent: ComponentName? = null
    private var mConnection: MessageConnection? = null
    private var mDeathBinder: IRemoteMessenger? = null
    private var mIsDeath = false
    /**
     * Lock held by safeBinderCall so binder checks and calls from touch, handler and public
     * setters run one at a time.
     */
    private val mBinderLock = Any()
    /**
     * Set once bindService has been called and cleared in unBindService; onProviderChanged and the
     * retry loop use it to skip a new bind while one is outstanding.
     */
    var mIsExecuteBind = false
    /**
     * Counts retry-loop rounds against RE_CONNECT_COUNT; init sets it back to zero and connecting
     * does not.
     */
    var mRetryCount: Int = 0
    private var mReConnectedCount = 0

    var mContext: Context? = null
    /**
     * IO scope for the reconnect loop; clear and release cancel it, and coroutines launched into a
     * cancelled scope do not run their bodies.
     */
    private val mScope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * Held for the whole retry loop so overlapping disconnects run their loops one after another
     * rather than together.
     */
    val mMutex = Mutex()
    private var mRemoteBinder: IRemoteMessenger? = null
    private var mSurfaceView: WidgetSurfaceView? = null
    private var mSurfacePackage: SurfaceControlViewHost.SurfacePackage? = null
    private var mIsServiceConnect: Boolean = false
    /**
     * Transaction handed to the view's applyTransactionOnVriDraw each time a surface package
     * arrives.
     */
    private val mTransaction = SurfaceControl.Transaction()


    private var mHandler: InnerHandler? = null
    /**
     * Sent as replyTo with the surface token so the remote answers into InnerHandler with message
     * code 2.
     */
    private var mHandleMessenger: Messenger? = null

    private var mSurfaceStateCallback: ISurfaceDataCallback? = null

    private var mSurfaceObserver: ContentObserver? = null
    /**
     * Compared against "visible" and "gone"; an empty value counts as neither.
     */
    private var mSurfaceVisible: String = ""

    private var mBindStatus: String = ""

    private var mTargetPkgName = ""
    private var mTargetClsName = ""

    private var mScreenHeight = 0
    /**
     * Grows and never shrinks: the larger of the view height and the screen height seen so far,
     * e.g. view 600 and screen 2400 give 2400, and a later view height of 2600 raises it to 2600.
     */
    private var mMaxHeight = 0

    /**
     * Set by releaseSurfacePackage and cleared by attachSurface; detachSurface drops the view
     * reference while it is set.
     */
    private var mIsReleaseSurfacePackage = false

    /**
     * Number of token re-requests made after an invalid package, capped at MAX_COUNT and reset by
     * a valid package.
     */
    private var mReSendCount = 0

    /**
     * Runs when the linked remote binder dies: tears down surface, handler work and scope, then
     * removes the death link.
     */
    private val mDeathRecipient = IBinder.DeathRecipient {
        Log.e(TAG, "service is death")
        mIsDeath = true
        release()
        unLinkDeath()
    }

    /**
     * Consumes every touch. It calls performClick on ACTION_UP so click handling still happens,
     * then forwards the event to the remote messenger while the binder answers a ping.
     */
    private val mTouchListener = View.OnTouchListener { view: View?, event: MotionEvent? ->
        event?.let {
            if (it.actionMasked == MotionEvent.ACTION_UP) {
                view?.performClick()
            }
        }
        safeBinderCall { binder ->
            binder.remoteMessenger?.send(
                SurfaceHelper.obtainTouchEvent(event)
            )
        }
        return@OnTouchListener true
    }

    /**
     * Callback registered with the remote service. Type 1 passes the container height straight to
     * the data callback. Type 2 posts visibility changes to the main handler so surface changes
     * leave the binder thread. A missing type reads as -1 and is only logged.
     */
    private var mSurfaceBinder: ISurfaceCallback.Stub = object : ISurfaceCallback.Stub() {
        override fun onUpdate(data: Bundle?) {
            Log.d(TAG, "onUpdate in binder  $mSurfaceStateCallback")
            data?.let {
                when (it.getInt("surface_data_type", -1)) {
                    1 -> {
                        val containerHeight = it.getInt("container_height", -1)
                        mSurfaceStateCallback?.updateHeight(containerHeight)
                    }

                    2 -> {
                        when (it.getString("surface_visible")) {
                            "visible" -> {
                                mHandler?.post { showAndCaptureSurface() }
                            }

                            "gone" -> {
                                mHandler?.post { hideAndReleaseSurface() }
                            }
                        }
                    }

                    else -> {
                        Log.e(TAG, "input error type: ")
                    }
                }
            }

        }
    }

    /**
     * Posted to the main handler so every bind attempt runs on the main looper.
     */
    private val mBindRunnable: Runnable = Runnable {
        startBindService()
    }

    /**
     * Broadcast with remote_type 1, posted after a successful connection.
     */
    private var mConnectRunnable = Runnable {
        val intent = Intent()
        intent.action = "com.meizu.assistant.REMOTE_SERVICE"
        intent.putExtra("remote_type", 1)
        mContext?.sendBroadcast(intent)
    }

    /**
     * Broadcast with remote_type -1, posted when the connection is lost.
     */
    private var mDisconnectRunnable = Runnable {
        val intent = Intent()
        intent.action = "com.meizu.assistant.REMOTE_SERVICE"
        intent.putExtra("remote_type", -1)
        mContext?.sendBroadcast(intent)
    }

    /**
     * "gone" always hides. Any other value, including an empty one, shows the surface only if the
     * remote binder still answers a ping, and otherwise hides it.
     */
    private val mSurfaceVisibleRunnable = Runnable {
        mContext?.let {
            try {
                if (TextUtils.equals(
                        mSurfaceVisible,
                        "gone"
                    )
                ) {
                    hideAndReleaseSurface()
                    return@let
                }
                Log.d(TAG, "surfaceVisible: $mRemoteBinder")
                if (binderCanUse(mRemoteBinder)) {
                    showAndCaptureSurface()
                } else {
                    hideAndReleaseSurface()
                }

            } catch (e: Exception) {
                Log.e(TAG, "surface state err: ${e.message}")
            }
        }
    }
    /**
     * Builds the token message from the view's host token, its display id, its width and
     * mMaxHeight. The message needs an attached view with a display, so a detached view sends
     * nothing.
     */
    private val mSendSurfaceTokenRunnable: Runnable = Runnable {
        if (mScreenHeight == 0) {
            // The screen height is read once and cached; it stays 0 while no context is set, and
            // the next run then tries again.
            mScreenHeight = getScreenHeight()
        }
        mSurfaceView?.let {
            val height = it.height
            if (mMaxHeight < height) mMaxHeight = height
            if (mMaxHeight < mScreenHeight) mMaxHeight = mScreenHeight
            it.display?.let { display ->
                val message = SurfaceHelper.obtainSurfaceDisplay(
                    it.hostToken,
                    display.displayId,
                    it.width, mMaxHeight
                )
                message.replyTo = mHandleMessenger
                Log.d(
                    TAG,
                    "sendSurfaceToken: $mMaxHeight - $height ${mRemoteBinder?.remoteMessenger} - ${it.hostToken} - ${display.displayId} - $message"
                )
                safeBinderCall { binder ->
                    binder.remoteMessenger?.send(message)
                }
            }

        }
    }


    /**
     * Both the handler and the reply Messenger use the main looper, so replies and posted
     * runnables run on the main thread.
     */
    init {
        mHandler = InnerHandler(Looper.getMainLooper())
        mHandleMessenger = Messenger(mHandler)
    }


    /**
     * Usable means non-null and answering pingBinder; a null binder or one whose asBinder is null
     * gives false.
     */
    private fun binderCanUse(binder: IRemoteMessenger?): Boolean {
        binder?.let {
            return it.asBinder()?.pingBinder() ?: false
        }
        return false
    }


    private fun clearSurfacePackage() {
        mSurfacePackage = null
        Log.e(TAG, "clearSurfacePackage:")
    }

    private fun getScreenHeight(): Int {
        return mContext?.resources?.displayMetrics?.heightPixels ?: 0
    }

    /**
     * Only asks PackageManager to resolve the configured component: true when resolveService finds
     * it, without querying whether it is running; false with no context.
     */
    private fun hasTargetServiceRunning(): Boolean {
        mContext?.let {
            val packageManager: PackageManager = it.packageManager
            val resolveServiceIntent = Intent()
            resolveServiceIntent.component = ComponentName(mTargetPkgName, mTargetClsName)
            val resolveInfo: ResolveInfo? =
                packageManager.resolveService(resolveServiceIntent, PackageManager.GET_SERVICES)
            val hasRunning = resolveInfo != null
            Log.d(TAG, "hasRunning: $hasRunning")
            return hasRunning
        }
        return false
    }

    /**
     * Marks the view as releasing, asks the remote to release its side, then tells the data
     * callback to hide.
     */
    private fun hideAndReleaseSurface() {
        mSurfaceView?.setStartRelease(true)
        Log.d(TAG, "hideAndReleaseSurface")
        releaseSurfacePackage()
        mSurfaceStateCallback?.hide()
    }

    /**
     * A missing bundle or missing keys leave empty strings, which later make isServiceValidate and
     * isSurfaceVisible false.
     */
    private fun initSurfaceConfigData() {
        val bundle = SurfaceHelper.getConfigData(mContext)
        mTargetPkgName = bundle?.getString("package_name") ?: ""
        mTargetClsName = bundle?.getString("class_name") ?: ""
        mSurfaceVisible = bundle?.getString(
            "surface_visible", ""
        ) ?: ""
        Log.d(
            TAG,
            "initSurfaceConfigData: $mTargetPkgName - $mTargetClsName - $mSurfaceVisible - $mIsServiceConnect"
        )
    }

    /**
     * Binding is allowed only with both names set, no live connection, and a component that
     * resolves; a connected manager never rebinds here.
     */
    private fun isServiceValidate(): Boolean {
        return !TextUtils.isEmpty(mTargetPkgName)
                && !TextUtils.isEmpty(mTargetClsName) && !mIsServiceConnect && hasTargetServiceRunning()
    }

    /**
     * Drops the view reference but keeps mSurfacePackage; detachSurface or attachSurface clear
     * that later.
     */
    private fun releaseSurfacePackage() {
        mSurfaceView?.setStartRelease(true)
        safeBinderCall { it.release() }
        mIsReleaseSurfacePackage = true
        mSurfaceView = null
    }

    /**
     * Returns the action's result. It returns null when there is no binder, the binder fails its
     * ping, or the action throws, so callers need not handle remote exceptions.
     */
    private inline fun <T> safeBinderCall(action: (IRemoteMessenger) -> T?): T? {
        synchronized(mBinderLock) {
            try {
                return mRemoteBinder?.takeIf { it.asBinder()?.pingBinder() == true }
                    ?.let { action(it) }
            } catch (e: Exception) {
                Log.e(TAG, "safeBinderCall: ${e.message}")
                return null
            }
        }
    }

    /**
     * Posting defers the send until the main looper runs it, and removeSendSurfaceToken can still
     * cancel it before then.
     */
    private fun sendSurfaceToken() {
        mHandler?.post(mSendSurfaceTokenRunnable)
    }


    /**
     * The view is always un-marked for release, but the data callback is told to show only while
     * the service counts as connected.
     */
    private fun showAndCaptureSurface() {
        mSurfaceView?.setStartRelease(false)
        if (isServiceConnected()) {
            mSurfaceStateCallback?.show()
        }
    }

    /**
     * Calls onServiceDisconnected on mConnection through reflection with the cached component, and
     * prints any failure instead of throwing.
     */
    private fun simulateDisconnect() {
        try {
            val method = ServiceConnection::class.java
                .getDeclaredMethod("onServiceDisconnected", ComponentName::class.java)
            method.isAccessible = true
            method.invoke(mConnection, mComponent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * bind service for connection to the configured target
     */
    private fun startBindService() {
        Log.d(
            TAG,
            "startBindService: $mTargetPkgName - $mTargetClsName - $mIsServiceConnect"
        )
        // Also stops re-entry: once mIsServiceConnect is true, later posts of mBindRunnable return
        // here.
        if (!isServiceValidate()) {
            Log.d(TAG, "service state not allow bind")
            return
        }
        val packageName = mComponent?.packageName ?: ""
        val className = mComponent?.className ?: ""
        if (mComponent == null) {
            mComponent = ComponentName(mTargetPkgName, mTargetClsName)
        } else {
            if (!(TextUtils.equals(mTargetPkgName, packageName) && TextUtils.equals(
                    mTargetClsName,
                    className
                ))
            ) {
                mComponent = ComponentName(mTargetPkgName, mTargetClsName)
            }
        }
        val intent = Intent()
        intent.component = mComponent

        Log.i(
            TAG,
            "bindService start: $mConnection - $mTargetPkgName - $mTargetClsName - $intent"
        )

        // One connection object is reused, so unbindService later gets the same instance that was
        // bound.
        if (mConnection == null) {
            mConnection = MessageConnection()
        }
        mConnection?.let {
            mContext?.bindService(
                intent,
                it, Context.BIND_AUTO_CREATE
            )
            // Set whether or not bindService succeeded, which stops onProviderChanged and the
            // retry loop from posting more binds.
            mIsExecuteBind = true
        }
    }

    /**
     * Clears the bind flag first so the retry loop can run, and unbinds only while the connection
     * is marked live.
     */
    private fun unBindService() {

        Log.i(
            TAG,
            "unbind service with remote service - $mConnection - $mIsServiceConnect"
        )
        mIsExecuteBind = false
        if (mIsServiceConnect) {
            Log.d(
                TAG,
                "start unbind service $mContext - $mConnection"
            )
            mIsServiceConnect = false
            mConnection?.let { mContext?.unbindService(it) }
        }
    }

    /**
     * Removes the death link and forgets the binder it was attached to.
     */
    private fun unLinkDeath() {
        mDeathBinder?.asBinder()?.unlinkToDeath(mDeathRecipient, 0)
        mDeathBinder = null
    }

    private fun updateSurfaceVisible() {
        mHandler?.post(mSurfaceVisibleRunnable)
    }

    /**
     * Needs API 34 or later. It clears the release flag and drops a package whose surface control
     * is invalid, then asks for a new token only when no package is held and the remote messenger
     * exists.
     */
    fun attachSurface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        mIsReleaseSurfacePackage = false
        val hasSurfaceValid = mSurfacePackage?.surfaceControl?.isValid
        Log.i(
            TAG,
            "attachSurface: $mSurfacePackage - $hasSurfaceValid - $mRemoteBinder"
        )
        val isControlValid = mSurfacePackage?.surfaceControl?.isValid ?: false

        if (!isControlValid) clearSurfacePackage()
        if (mSurfacePackage == null) {
            safeBinderCall { binder ->
                binder.remoteMessenger?.let {
                    sendSurfaceToken()
                }
            }
        }

    }

    /**
     * Unlike release, keeps pending handler work and provider state and only releases the surface
     * and cancels the scope.
     */
    fun clear() {
        releaseSurfacePackage()
        mScope.cancel()
    }

    /**
     * Releases the local package if its control is still valid. Below API 34 the early return also
     * skips dropping the view reference.
     */
    fun detachSurface() {
        Log.d(TAG, "======================detachSurface======================")
        mSurfacePackage?.let {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
            try {
                if (it.surfaceControl.isValid) {
                    it.release()
                }
                clearSurfacePackage()
            } catch (e: Exception) {
                Log.e(TAG, "err detachSurface: ${e.message}")
            }
        }
        if (mIsReleaseSurfacePackage) {
            mSurfaceView = null
        }
    }

    fun getSurfacePackage(): SurfaceControlViewHost.SurfacePackage? {
        return mSurfacePackage
    }

    /**
     * Keeps the application context, reloads config and posts a bind. The observer is registered
     * with the main handler, so provider changes arrive on the main thread.
     */
    fun init(context: Context?) {
        mRetryCount = 0
        mContext = context?.applicationContext
        mContext?.let {
            try {
                initSurfaceConfigData()
                mHandler?.post(mBindRunnable)
            } catch (e: Exception) {
                Log.e(TAG, "init: ${e.message}")
            }

            // Config is read again from the context on each change and passed to
            // onProviderChanged; errors are logged so the observer stays registered.
            val observer = object : ContentObserver(mHandler) {
                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    super.onChange(selfChange, uri)
                    Log.d(TAG, "surface uri onChanged $selfChange - $uri")
                    try {
                        onProviderChanged(SurfaceHelper.getConfigData(it))
                    } catch (e: Exception) {
                        Log.e(TAG, "onChange: ${e.message}")
                    }

                }
            }
            mSurfaceObserver = observer
            SurfaceHelper.registerProviderObserver(it, observer)
        }
    }

    /**
     * Puts the surface below the window and not as a media overlay, then routes its touches to the
     * remote.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initSurfaceView(surfaceView: WidgetSurfaceView?) {
        mSurfaceView = surfaceView
        surfaceView?.let {
            it.setZOrderOnTop(false)
            it.setZOrderMediaOverlay(false)
            it.setOnTouchListener(mTouchListener)

        }
        Log.i(TAG, "initSurfaceView: $mSurfaceView")
    }

    fun isServiceConnected(): Boolean {
        return mIsServiceConnect
    }

    /**
     * True only with "visible" and both target names set.
     */
    fun isSurfaceVisible(): Boolean {
        return TextUtils.equals(
            mSurfaceVisible,
            "visible"
        ) && !TextUtils.isEmpty(mTargetPkgName) && !TextUtils.isEmpty(mTargetClsName)
    }

    /**
     * All four fields are replaced, and missing keys become empty strings. A bind is posted when
     * none is outstanding. A changed visibility while connected reruns the visibility runnable,
     * e.g. "visible" to "gone" hides and releases the surface.
     */
    fun onProviderChanged(bundle: Bundle?) {
        bundle?.let {
            val pkgOld = mTargetPkgName
            val clsOld = mTargetClsName
            val visibleOld = mSurfaceVisible
            mTargetPkgName = it.getString("package_name") ?: ""
            mTargetClsName = it.getString("class_name") ?: ""
            mSurfaceVisible = it.getString("surface_visible") ?: ""
            mBindStatus = it.getString("service_bind") ?: ""
            Log.i(
                TAG,
                "onProviderChanged: $pkgOld - $mTargetPkgName - $clsOld - $mTargetClsName - $mSurfaceVisible - $mBindStatus"
            )
            if (!mIsExecuteBind) {
                mHandler?.post(mBindRunnable)
            }
            if (!TextUtils.equals(mSurfaceVisible, visibleOld) && isServiceConnected()) {
                updateSurfaceVisible()
            }
        }
    }

    /**
     * Drops every pending handler message, releases the surface and provider helper, and cancels
     * the scope, so later reconnect loops never start.
     */
    fun release() {
        mHandler?.removeCallbacksAndMessages(null)
        releaseSurfacePackage()
        ProviderHelper.INSTANCE.release()
        mScope.cancel()
    }

    /**
     * Cancels a token send that was posted but has not run yet.
     */
    fun removeSendSurfaceToken() {
        mHandler?.removeCallbacks(mSendSurfaceTokenRunnable)
    }

    /**
     * Broadcast limited to one package; with a null context nothing is sent, and the call is only
     * logged.
     */
    fun sendStartConfigServiceBroadcast(context: Context?) {
        context?.let {
            val intent = Intent()
            intent.setPackage("com.alnovia.aicymanager")
            intent.action = "com.meizu.assistant.SERVER_START_CONFIG"
            it.sendBroadcast(intent)
        }
        Log.i(TAG, "sendStartConfigServiceBroadcast: $context")
    }

    /**
     * No effect without a live binder.
     */
    fun setIsShowSurface(isShow: Boolean) {
        safeBinderCall {
            it.showHalf(isShow)
        }
    }

    /**
     * Runs the visibility check at once so a new callback gets the current show or hide state.
     */
    fun setSurfaceDataCallback(callback: ISurfaceDataCallback) {
        this.mSurfaceStateCallback = callback
        updateSurfaceVisible()
    }

    /**
     * No effect without a live binder.
     */
    fun setXY(x: Int, y: Int) {
        safeBinderCall {
            it.setXY(x, y)
        }
    }

    companion object {
        /**
         * Created on first access under a lock, so concurrent callers get the same instance.
         */
        private val instance: SurfaceClientManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SurfaceClientManager()
        }

        @JvmStatic
        val INSTANCE: SurfaceClientManager
            get() = instance

        const val TAG: String = "SurfaceClientManager"

        /**
         * Limit for token re-requests after an invalid surface package.
         */
        const val MAX_COUNT = 3

        /**
         * Limit for both retry-loop rounds and binder-death reconnects.
         */
        const val RE_CONNECT_COUNT = 10
    }


    /**
     * Handles replies from the remote messenger; only code 2 is acted on.
     */
    inner class InnerHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2 -> {
                    handleSurfacePackage(msg)
                }
            }
        }

        /**
         * Needs API 34 or later, a package in "key_surface_package" and a view still attached to
         * the manager; otherwise it returns without change.
         */
        private fun handleSurfacePackage(msg: Message) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
            val bundle = msg.data
            val surfacePackage =
                bundle?.getParcelable(
                    "key_surface_package",
                    SurfaceControlViewHost.SurfacePackage::class.java
                )
                    ?: return

            val surfaceView = mSurfaceView ?: return

            val hasValid = surfacePackage.surfaceControl.isValid
            Log.i(
                TAG, "handleSurfacePackage: $hasValid - $surfacePackage - $surfaceView"
            )

            if (hasValid) {
                mReSendCount = 0
                surfaceView.setChildSurfacePackage(surfacePackage)
            } else {
                // An invalid package is rechecked once after 50 ms. If it is still invalid and
                // mReSendCount is below MAX_COUNT, a new token is requested. A valid package
                // resets the count.
                surfaceView.postDelayed({
                    val reValid = surfacePackage.surfaceControl.isValid
                    Log.d(TAG, "reValid: $reValid")
                    if (reValid) {
                        surfaceView.setChildSurfacePackage(surfacePackage)
                    } else {
                        if (mReSendCount < MAX_COUNT) {
                            ++mReSendCount
                            sendSurfaceToken()
                        }
                    }
                }, 50L)
            }

            // Runs after either branch; a failure is only logged and the package is still stored.
            try {
                ReflectUtils.from(surfaceView)
                    .method(
                        "applyTransactionOnVriDraw",
                        SurfaceControl.Transaction::class.java
                    )
                    .invoke(surfaceView, mTransaction)
            } catch (e: Exception) {
                Log.e(TAG, "applyTransactionOnVriDraw error")
            }
            // Stored even when invalid, so a later attachSurface finds the invalid control, clears
            // it and asks for a new token.
            mSurfacePackage = surfacePackage
        }
    }

    inner class MessageConnection : ServiceConnection {
        /**
         * Runs the disconnect path while the count is 0 to 10, so at most 11 times; after that a
         * failed connection is left alone.
         */
        private fun handleBinderDeath(name: ComponentName?) {
            Log.e(TAG, "handleBinderDeath: $name")
            if (mReConnectedCount > RE_CONNECT_COUNT) return
            onServiceDisconnected(name)
            ++mReConnectedCount
        }

        /**
         * Both checks require a live binder before wrapping it; a dead binder or any failure goes
         * to handleBinderDeath.
         */
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d(TAG, "onServiceConnected: $mConnection - $name - $service")
            try {
                if (service?.pingBinder() != true) {
                    Log.i(TAG, "binder is death")
                    handleBinderDeath(name)
                    return
                }
                if (service?.pingBinder() != true) {
                    Log.i(TAG, "check binder is death")
                    handleBinderDeath(name)
                    return
                }
                mRemoteBinder = IRemoteMessenger.Stub.asInterface(service)
                // The same binder is wrapped twice: mRemoteBinder for calls, mDeathBinder for the
                // death link that unLinkDeath later removes.
                mDeathBinder = IRemoteMessenger.Stub.asInterface(service)
                try {
                    mRemoteBinder?.registerSurfaceCallback(mSurfaceBinder)
                    mDeathBinder?.asBinder()?.linkToDeath(mDeathRecipient, 0)
                } catch (e: DeadObjectException){
                    Log.e(TAG, "binder register or link err")
                    handleBinderDeath(name)
                    return
                }
                // Marked connected only after registration and the death link succeed; it then
                // announces the connection and applies the current visibility.
                mIsServiceConnect = true
                mIsDeath = false
                mHandler?.post(mConnectRunnable)
                updateSurfaceVisible()
            } catch (e: Exception) {
                Log.e(TAG, "serviceConnected err: ${e.message}")
                handleBinderDeath(name)
            }

        }

        /**
         * Announces the loss, hides the surface, unbinds (clearing mIsExecuteBind) and forgets the
         * binder before the retry loop starts.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d(TAG, "onServiceDisconnected: $name - $mIsServiceConnect")
            mHandler?.post(mDisconnectRunnable)
            hideAndReleaseSurface()
            unBindService()
            mRemoteBinder = null
            mScope.launch {
                mMutex.withLock {
                    delay(500)
                    // Waits 500 ms, then checks config once a second. A bind is posted only while
                    // the provider reports "unbind", and the loop ends when mIsExecuteBind is set
                    // or mRetryCount reaches 10. Starting from 0, that allows at most 10 rounds,
                    // about 10.5 s.
                    while (mRetryCount < RE_CONNECT_COUNT && !mIsExecuteBind) {
                        val bundle = SurfaceHelper.getConfigData(mContext)
                        if (bundle != null && TextUtils.equals(
                                bundle.getString("service_bind"),
                                "unbind"
                            )
                        ) {
                            Log.i(TAG, "reBindService")
                            mHandler?.post(mBindRunnable)
                        }
                        ++mRetryCount
                        delay(1000L)
                    }
                }
            }
        }

    }

}
