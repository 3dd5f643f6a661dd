/*
 * Hosts a subclass-built View inside another process's window through SurfaceControlViewHost. A
 * binding client gets an IRemoteMessenger binder and fetches from it a Messenger backed by a
 * main-looper handler. A display message carrying a host token, display id and size makes the
 * service create the view, put it in a view host and reply with the surface package; later
 * messages forward touch events into that view. Bundles pushed through update are stored and
 * broadcast to every registered ISurfaceCallback. Binding registers a client receiver and
 * connect-state callback on SurfaceManager and binds ProviderHelper, and unbinding undoes these
 * along with the view host.
 */
package com.meizu.remotesurface.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteCallbackList
import android.os.RemoteException
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceControlViewHost
import android.view.View

import com.meizu.remotesurface.IRemoteMessenger
import com.meizu.remotesurface.ISurfaceCallback
import com.meizu.remotesurface.SurfaceDataManager
import com.meizu.remotesurface.SurfaceHelper
import com.meizu.remotesurface.SurfaceManager
import com.meizu.remotesurface.SurfaceUtils
import com.meizu.remotesurface.callback.IConnectStateCallback
import com.meizu.remotesurface.provider.ProviderHelper

import java.io.Closeable

abstract class SurfaceRemoteService : Service() {
    companion object {
        const val TAG = "SurfaceRemoteService"
    }

    /**
     * Bound to the main looper, so view creation, view host setup and touch dispatch run on the
     * main thread whichever binder thread delivered the message.
     */
    private val mHandler: InnerHandler = InnerHandler(Looper.getMainLooper())
    private val mDataMessenger: Messenger = Messenger(mHandler)
    /**
     * Reply target taken from the latest display request.
     */
    private var mHandleMessenger: Messenger? = null
    private var mConnectStateCallback: IConnectStateCallback? = null
    private var mViewHost: SurfaceControlViewHost? = null
    private var mView: View? = null
    /**
     * RemoteCallbackList drops callbacks whose process has died, so clients need no per-callback
     * cleanup here.
     */
    private val mCallbackList = RemoteCallbackList<ISurfaceCallback>()
    /**
     * Holds only the latest bundle from update; each call overwrites it.
     */
    private var mDataBundle: Bundle? = null

    private val mRemoteMessenger =  object : IRemoteMessenger.Stub() {
        override fun getRemoteMessenger(): Messenger {
            return mDataMessenger
        }

        override fun outTouch() {
            onOutTouch()
        }

        override fun registerSurfaceCallback(surfaceCallback: ISurfaceCallback?) {
            mCallbackList.register(surfaceCallback)
        }

        override fun release() {
            Log.i(TAG, "start release surface")
            releaseSurfaceRes()
        }

        override fun setXY(x: Int, y: Int) {
            SurfaceDataManager.INSTANCE.setXY(x, y)
        }

        override fun showHalf(isShow: Boolean) {
            onSurfaceShowHalf(isShow)
        }

        override fun update(data: Bundle?) {
            // Setting the service's class loader lets Parcelable types from this app inside the
            // bundle be unmarshalled.
            data?.classLoader = this@SurfaceRemoteService.classLoader
            mDataBundle = data
            Log.i(TAG, "receive update -> $data")
            // beginBroadcast cannot be nested, so the lock keeps concurrent update calls from
            // starting two broadcasts at once.
            synchronized(mCallbackList) {
                val n = mCallbackList.beginBroadcast()
                try {
                    for (i in 0 until n) {
                        val broadcastItem = mCallbackList.getBroadcastItem(i)
                        // A RemoteException from one callback is only printed, so the remaining
                        // callbacks still get the data.
                        try {
                            broadcastItem?.onUpdate(data)
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                } finally {
                    // finishBroadcast must pair with beginBroadcast even when the loop throws, or
                    // the next broadcast would fail.
                    mCallbackList.finishBroadcast()
                }
            }
        }

    }

    private fun releaseSurfaceRes(){
        // Posted so the release runs on the main thread, after any display or touch messages
        // already queued.
        mHandler.post{
            mViewHost?.let {
                it.release()
            }
            Log.i(TAG, "viewHost release")
            mViewHost = null
        }
    }

    /**
     * Called on the main thread only when no view exists; handleSurfaceDisplay reuses mView until
     * onUnbind clears it.
     */
    abstract fun onCreateView(context: Context): View

    override fun onBind(intent: Intent?): IBinder? {
        val hasPermission = SurfaceUtils.hasPermission(this)
        Log.i(
            TAG,
            "onBind: $mRemoteMessenger - ${mRemoteMessenger.remoteMessenger} - $hasPermission"
        )
        SurfaceManager.INSTANCE.setRemoteBinder(mRemoteMessenger)
        // Without permission the bind yields no binder, and none of the receiver, callback or
        // provider setup below happens.
        if (!SurfaceUtils.hasPermission(this)) {
            return null
        }
        SurfaceManager.INSTANCE.registerClientReceiver()
        mConnectStateCallback = object : IConnectStateCallback {
            override fun onConnect() {
                this@SurfaceRemoteService.onServiceConnected()
            }

            override fun onDisconnect() {
                this@SurfaceRemoteService.onServiceDisconnected()
            }
        }
        SurfaceManager.INSTANCE.setConnectStateCallback(mConnectStateCallback)
        ProviderHelper.INSTANCE.bind()
        return mRemoteMessenger
    }

    open fun onServiceConnected(){
        Log.d(TAG, "service connect by broadcast")
    }

    open fun onServiceDisconnected(){
        Log.d(TAG, "service disconnect by broadcast")
    }

    open fun onSurfaceShowHalf(isShow:Boolean){
    }

    open fun onOutTouch(){
        Log.d(TAG, "server receive on out touch: ")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        mCallbackList.kill()
        super.onDestroy()
        Log.i(TAG, "onDestroy: ")
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.i(TAG, "onUnbind: ")
        // Released directly here, then pending handler messages are dropped so no queued display,
        // touch or release work touches the cleared view.
        mViewHost?.release()
        mViewHost = null
        mHandler.removeCallbacksAndMessages(null)
        (mView as? Closeable)?.close()
        mView = null
        SurfaceManager.INSTANCE.unRegisterClientReceiver()
        ProviderHelper.INSTANCE.unbind()
        return super.onUnbind(intent)
    }

    fun update(data: Bundle) {
        mRemoteMessenger.update(data)
    }

    /**
     * Example: updateHeight(300) sends a bundle with surface_data_type 1 and container_height 300
     * to every registered callback.
     */
    fun updateHeight(h: Int) {
        val data = Bundle().apply {
            putInt("surface_data_type", 1)
            putInt("container_height", h)
        }
        update(data)
    }

    inner class InnerHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // surface display request
                1 -> {
                    handleSurfaceDisplay(msg)
                }

                // forwarded touch event
                256 -> {
                    handleTouchEvent(msg)
                }
            }
        }

        private fun handleSurfaceDisplay(msg:Message){
            // Any earlier host is released first so the view can be attached to a fresh host for
            // the new token and display.
            mViewHost?.release()
            if (mView == null) {
                mView = onCreateView(this@SurfaceRemoteService)
                Log.i(TAG, "surface on create view: ")
            }
            val data = msg.data
            data?.let {
                val hostToken = it.getBinder("key_host_token")
                // getInt returns 0 for missing keys, so an absent width or height gives a
                // zero-sized view.
                val displayId = it.getInt("key_display_id")
                val width = it.getInt("key_width")
                val height = it.getInt("key_height")
                val display = getSystemService(DisplayManager::class.java).getDisplay(displayId)
                mViewHost = SurfaceControlViewHost(this@SurfaceRemoteService, display, hostToken)
                mView?.let { v ->
                    mViewHost?.setView(v, width, height)
                }
                Log.i(
                    TAG,
                    "surface display $hostToken - $displayId - $width - $height"
                )
                try {
                    // The reply goes to the requester's replyTo; when that is null, no surface
                    // package is sent.
                    mHandleMessenger = msg.replyTo
                    Log.d(TAG, "handleSurfaceDisplay: ${mViewHost?.surfacePackage}")
                    mHandleMessenger?.send(
                        SurfaceHelper.obtainSurfacePackage(
                            mViewHost?.surfacePackage
                        )
                    )
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        }

        private fun handleTouchEvent(msg: Message?){
            // Touches that arrive before a display request or after unbind are ignored.
            mViewHost ?: return
            val view = mView ?: return
            msg ?: return
            val data = msg.data ?: return
            // The event is dispatched as received, with no coordinate adjustment.
            val event = data.getParcelable<MotionEvent>("key_touch_event")
            view.dispatchTouchEvent(event)
        }
    }
}
