/*
 * Exposes the algorithm-pool service client as a lazily created process-wide singleton and
 * forwards its connect, disconnect and binder-death callbacks to one registered listener. Callers
 * register a listener and then call fetchIAlgorithmPool for the remote pool. Release callbacks are
 * only logged.
 */
package com.alnovia.ai.edge.core.aiservice

import android.content.ComponentName
import android.content.Context
import com.alnovia.ai.edge.component.utils.LogUtils
import com.meizu.aiservice.api.AlgorithmPoolClient
import com.meizu.aiservice.api.IAlgorithmPool
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class FlymeAlgorithmPoolClient : AlgorithmPoolClient() {

    companion object {
        @JvmStatic
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FlymeAlgorithmPoolClient()
        }
    }

    interface ServiceConnectionListener {
        fun onServiceConnected(service: IAlgorithmPool?)
        fun onServiceDisconnected(name: ComponentName?)
        fun onBinderDied()
    }

    /**
     * Callbacks forward only when a listener is set; otherwise the event is just logged.
     */
    override fun onBinderDied() {
        LogUtils.d(TAG, "onBinderDied()")
        mServiceConnectionListener?.onBinderDied()
    }

    override fun onConnected(service: IAlgorithmPool?) {
        LogUtils.d(TAG, "onConnected() service = $service")
        mServiceConnectionListener?.onServiceConnected(service)
    }

    override fun onDisconnected(name: ComponentName?) {
        LogUtils.d(TAG, "onDisconnected() name = $name")
        mServiceConnectionListener?.onServiceDisconnected(name)
    }

    override fun beforeRelease(service: IAlgorithmPool?) {
        LogUtils.d(TAG, "beforeRelease() service = $service")
    }

    override fun onReleased() {
        LogUtils.d(TAG, "onReleased()")
    }

    fun fetchIAlgorithmPool(context: Context?): IAlgorithmPool? {
        // A null context skips fetchRemote and returns null, logged the same way as a failed
        // fetch.
        val iAlgorithmPool: IAlgorithmPool? = context?.let { fetchRemote(it) }
        if (iAlgorithmPool == null) {
            LogUtils.e(TAG, "fetchRemote() = null. context = $context")
        }
        return iAlgorithmPool
    }

    private var mServiceConnectionListener: ServiceConnectionListener? = null

    /**
     * Only one listener is held: registering replaces the previous one, and passing null acts like
     * unRegisterListener.
     */
    fun registerListener(serviceConnectionListener: ServiceConnectionListener?) {
        mServiceConnectionListener = serviceConnectionListener
    }

    fun unRegisterListener() {
        mServiceConnectionListener = null
    }

}
