/*
 * Acts as the app-wide entry point for a remote surface connection, reached through the lazily
 * created INSTANCE. configService must run first: it stores the application context and
 * initializes ProviderHelper, and writes the package and class names through it only when
 * SurfaceUtils.hasPermission passes. show, hide and release forward to ProviderHelper. The remote
 * messenger and the connection callback are held weakly, so update and the connect notifications
 * do nothing once either is null or collected.
 */
package com.meizu.remotesurface

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import com.meizu.remotesurface.callback.IConnectStateCallback
import com.meizu.remotesurface.data.SurfaceRemoteConst.KEY_CONTAINER_HEIGHT
import com.meizu.remotesurface.data.SurfaceRemoteConst.KEY_DATA_TYPE
import com.meizu.remotesurface.data.SurfaceRemoteConst.MSG_REMOTE_SERVICE
import com.meizu.remotesurface.data.SurfaceRemoteConst.TYPE_DATA_HEIGHT
import com.meizu.remotesurface.provider.ProviderHelper
import com.meizu.remotesurface.receive.ClientMsgReceiver
import java.lang.ref.WeakReference

class SurfaceManager {

    companion object {

        const val TAG = "SurfaceManager"

        @JvmStatic
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SurfaceManager() }

    }

    private var mConnectStateCallback: WeakReference<IConnectStateCallback?>? = null

    private var mContext: Context? = null

    private var mRemoteBinder: WeakReference<IRemoteMessenger>? = null

    private val mClientMsgReceiver = ClientMsgReceiver()

    private val connectStateCallback: IConnectStateCallback?
        get() = mConnectStateCallback?.get()

    private val remoteBinder: IRemoteMessenger?
        get() = mRemoteBinder?.get()

    /**
     * 配置远端服务的包名与类名
     */
    fun configService(context: Context?, pkgName: String?, clsName: String?) {
        // Keeping the application context stops the singleton from holding an Activity; a null
        // context leaves mContext null, and the receiver methods then do nothing.
        mContext = context?.applicationContext
        // Runs before the permission check, so ProviderHelper is initialized even when the config
        // is not written.
        ProviderHelper.INSTANCE.init(context)
        Log.i(TAG, "configService: context -> $mContext - $pkgName - $clsName")
        if (!SurfaceUtils.hasPermission(context)) {
            Log.d(TAG, "has no permission")
            return
        }
        ProviderHelper.INSTANCE.putConfigData(pkgName, clsName)
    }

    fun show() {
        ProviderHelper.INSTANCE.show()
    }

    fun hide() {
        ProviderHelper.INSTANCE.hide()
    }

    internal fun setRemoteBinder(binder: IRemoteMessenger?) {
        mRemoteBinder = WeakReference(binder)
    }

    internal fun onClientConnect() {
        connectStateCallback?.onConnect()
        Log.d(TAG, "onClientConnect: ")
    }

    internal fun onClientDisconnect() {
        connectStateCallback?.onDisconnect()
        Log.d(TAG, "onClientDisconnect: ")
    }

    @Throws(RemoteException::class)
    fun update(data: Bundle?) {
        remoteBinder?.update(data)
    }

    @Throws(RemoteException::class)
    fun updateHeight(height: Int) {
        // The bundle carries its type under KEY_DATA_TYPE beside the value; for example, height
        // 300 sends surface_data_type=1 and container_height=300.
        val bundle = Bundle().apply {
            putInt(KEY_DATA_TYPE, TYPE_DATA_HEIGHT)
            putInt(KEY_CONTAINER_HEIGHT, height)
        }
        update(bundle)
    }

    internal fun release() {
        ProviderHelper.INSTANCE.release()
    }

    fun setConnectStateCallback(callback: IConnectStateCallback?) {
        mConnectStateCallback = WeakReference(callback)
    }

    fun registerClientReceiver() {
        // RECEIVER_EXPORTED exists only from API 33, so older versions register nothing, and
        // unRegisterClientReceiver skips on the same check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        mContext?.let {
            val filter = IntentFilter()
            filter.addAction(MSG_REMOTE_SERVICE)
            Log.i(TAG, "registerClientReceiver");
            it.registerReceiver(mClientMsgReceiver, filter, Context.RECEIVER_EXPORTED)
        }
    }

    fun unRegisterClientReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        Log.i(TAG, "unRegisterClientReceiver");
        mContext?.unregisterReceiver(mClientMsgReceiver)
    }
}
