/*
 * A singleton ILocation that gets location data through the AlphaMe bridge. getLocationInfo sends
 * the "getLastLocation" command through AlphameQuery and returns its string array, or null if the
 * query throws. createReceiver builds a one-shot ActionReceiver for ACTION_LOCATION_CHANGED that
 * resumes a coroutine continuation with the first non-null payload and then unregisters itself.
 * The private helpers pass receivers and the "startLocation" call to the AlphaMe instance.
 */
package com.alnovia.aicymanager.alphame

import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.alphame.ILocation
import com.alnovia.aicymanager.lib.resumeWithCheck
import com.alnovia.aicymanager.lib.toGson
import com.meizu.common.alphame.AlphaMe
import com.meizu.common.alphame.AlphaMe.ActionReceiver
import kotlinx.coroutines.CancellableContinuation

object LocationUtil : ILocation {
    const val TAG = "LocationUtil"

    const val ACTION_LOCATION_CHANGED = "ACTION_LOCATION_CHANGED"

    private fun registerActionReceiver(receiver: ActionReceiver) {
        AicyLogger.loge("registerActionReceiver", TAG)
        AlphaMe.getInstance().registerActionReceiver(receiver)
    }

    private fun startLocation() {
        AicyLogger.loge("startLocation", TAG)
        AlphaMe.getInstance().invoke("startLocation")
    }

    internal fun unRegister(receiver: ActionReceiver) {
        AicyLogger.loge("unRegister", TAG)
        AlphaMe.getInstance().unregisterActionReceiver(receiver)
    }

    private fun createReceiver(continuation: CancellableContinuation<Array<String>>): ActionReceiver {
        return object : ActionReceiver(ACTION_LOCATION_CHANGED) {
            override fun onReceiver(action: String, locationInfo: Any?) {
                AicyLogger.logi("onReceiver:${locationInfo?.toGson()}", TAG)
                // Without location data the receiver stays registered
                if (locationInfo == null) return
                try {
                    (locationInfo as? Array<String?>)?.filterNotNull()?.toTypedArray()?.let {
                        continuation.resumeWithCheck(Result.success(it))
                    } ?: continuation.resumeWithCheck(Result.failure(NullPointerException()))
                } catch (e: Exception) {
                    AicyLogger.loge("registerActionReceiver error:$e", TAG)
                } finally {
                    // This runs after success, failure or a caught exception, so any non-null
                    // payload ends the subscription.
                    unRegister(this)
                }
            }
        }
    }

    override suspend fun getLocationInfo(): Array<String?>? {
        return try {
            val data = AlphameQuery.execCommand<Array<String?>>("getLastLocation", null)
            AicyLogger.logi("getLocationInfo:${data?.toGson()}")
            data
        } catch (e: Exception) {
            e.printStackTrace()
            // Callers cannot tell a failed query from a command that returned null.
            null
        }
    }
}
