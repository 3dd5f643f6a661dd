/*
 * Sends small key/value state updates (bind state, target package and class, surface visibility)
 * to a content provider from a single shared instance. Each public method clears the shared
 * mDataMap, fills in its own keys and passes the map to putUriData. putUriData copies the map and
 * launches an IO coroutine that holds a mutex, so writes reach the provider one at a time. Each
 * write first probes the URI with a query, waits and retries while that returns null, and inserts
 * once a cursor comes back. init must be called with a context first, or every update is dropped.
 */
package com.meizu.remotesurface.provider

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ProviderHelper {

    companion object {
        const val TAG = "SurfaceManager"

        @JvmStatic
        val INSTANCE: ProviderHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ProviderHelper()
        }

        /**
         * With the three-second wait between probes, ten failed probes leave a write waiting about
         * 30 seconds before it is dropped.
         */
        const val MAX_COUNT = 10
    }

    private var mContext: Context? = null
    /**
     * Failed-probe count of the running write. Each write starts again from 0, so a write gives up
     * after MAX_COUNT failed probes of its own.
     */
    private var mShowCount = 0
    private val mScope: CoroutineScope
    private val mMutex: Mutex
    private val mDataMap: ConcurrentHashMap<String, String>
    private val mHandler: Handler

    init {
        mScope = CoroutineScope(Dispatchers.IO + Job())
        mMutex = Mutex()
        mDataMap = ConcurrentHashMap()
        mHandler = Handler(Looper.getMainLooper())
    }

    fun init(context: Context?) {
        // Only the application context is kept; a null argument leaves mContext null, so later
        // updates return early.
        mContext = context?.applicationContext
    }

    private fun putUriData(map: ConcurrentHashMap<String, String>) {
        val context = mContext ?: return
        // The values are copied now: the next call clears and refills the shared map.
        val data = HashMap(map)
        // The caller returns at once; the network-free probe and insert run on Dispatchers.IO.
        mScope.launch {
            mMutex.withLock {
                val contentResolver = context.contentResolver
                val uri = Uri.parse("content://com.meizu.remotesurface.provider")
                mShowCount = 0
                // retry while the provider is unreachable, at most MAX_COUNT times
                while (true) {
                    // Once the limit is hit, the loop ends without inserting, so that update is
                    // lost.
                    if (mShowCount >= MAX_COUNT) break
                    // The cursor is only a reachability check; its rows are never read.
                    val cursor = contentResolver.query(uri, null, null, null, null)
                    if (cursor == null) {
                        ++mShowCount
                        // delay for three seconds
                        delay(3000L)
                        continue
                    }

                    val cv = ContentValues()
                    for ((k, v) in data) {
                        cv.put(k, v)
                        Log.d(TAG, "contentValue: $k - $v")
                    }
                    // All keys of this update go in one insert, and the URI it returns is only
                    // logged.
                    Log.d(TAG, "putUriData: ${contentResolver.insert(uri, cv)}")
                    mShowCount = 0
                    cursor.close()
                    break
                }
            }
        }
    }

    internal fun bind() {
        mDataMap.clear()
        mDataMap["service_bind"] = "bind"
        Log.i(TAG, "bind: $mDataMap")
        putUriData(mDataMap)
    }

    internal fun unbind() {
        mDataMap.clear()
        mDataMap["service_bind"] = "unbind"
        Log.i(TAG, "unbind: $mDataMap")
        putUriData(mDataMap)
    }

    fun putConfigData(pkgName: String?, clsName: String?) {
        mDataMap.clear()
        // Null names are stored as empty strings.
        val packageName = pkgName ?: ""
        val className = clsName ?: ""
        mDataMap["package_name"] = packageName
        mDataMap["class_name"] = className
        Log.i(TAG, "putConfigData: $mDataMap")
        putUriData(mDataMap)
    }

    internal fun release() {
        mDataMap.clear()
        // Clears the target names and hides the surface in a single insert.
        mDataMap["package_name"] = ""
        mDataMap["class_name"] = ""
        mDataMap["surface_visible"] = "gone"
        Log.i(TAG, "release: $mDataMap")
        putUriData(mDataMap)
    }

    fun show() {
        mDataMap.clear()
        mDataMap["surface_visible"] = "visible"
        Log.i(TAG, "show: $mDataMap")
        putUriData(mDataMap)
    }

    fun hide() {
        mDataMap.clear()
        mDataMap["surface_visible"] = "gone"
        Log.i(TAG, "hide: $mDataMap")
        putUriData(mDataMap)
    }

}
