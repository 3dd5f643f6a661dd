/*
 * Hosts other apps' widgets inside this app through an AppWidgetHost keyed by a fixed host ID.
 * init must run before getHostView or release, since those methods dereference the manager and
 * host with !!. getHostView allocates, records and binds an id, then returns a view for it.
 * release deletes the recorded ids and stops the host only when this controller's flag equals
 * topFlag.
 */
package com.alnovia.aicymanager.widget

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.util.Log
import android.widget.LinearLayout
import com.alnovia.aicymanager.AicyManagerApplication
import java.util.ArrayList
import java.util.Arrays

class WidgetViewController {
    val TAG = "WidgetViewController"


    private var appWidgetManager: AppWidgetManager? = null
    private var appWidgetHost: AppWidgetHost? = null

    /**
     * Set by init and compared with topFlag in release to decide whether this controller stops the
     * host.
     */
    private var flag : Long = 0

    /**
     * Holds the ids allocated by getHostView, including ids whose binding failed, so that release
     * can delete them.
     */
    private val idCache = ArrayList<Int>()

    fun init(flag: Long) {
        this.flag = flag
        appWidgetManager = AppWidgetManager.getInstance(AicyManagerApplication.application)
        appWidgetHost = AppWidgetHost(AicyManagerApplication.application, APPWIDGET_HOST_ID)
        appWidgetHost!!.startListening()
    }

    private fun deleteCacheIds(){
        idCache.forEach {
            Log.i(TAG, "deleteCacheIds: $it")
            appWidgetHost!!.deleteAppWidgetId(it)
        }
    }

    /**
     * Deletes every id the host reports, not only this controller's, because all controllers share
     * the same host ID.
     */
    fun deleteWidgetIds() {
        val ids = getBindIds()
        Log.i(TAG, "deleteWidgetIds: ${Arrays.toString(ids)}")
        ids?.forEach {
            appWidgetHost?.deleteAppWidgetId(it)
        }
    }

    fun getBindIds(): IntArray? {
        return appWidgetHost?.appWidgetIds
    }

    fun getHostView(pkg: String, cls: String, height: Int): AppWidgetHostView? {
        val appWidgetId = appWidgetHost!!.allocateAppWidgetId()
        Log.i(TAG, "getHostView: $pkg $cls height:$height")
        Log.i(TAG, "getHostView: $appWidgetId")
        idCache.add(appWidgetId)
        val componentName = ComponentName(pkg, cls)
        // Returns false when the app may not bind widgets. In that case the id stays allocated and
        // cached, and null is returned.
        val bind = appWidgetManager!!.bindAppWidgetIdIfAllowed(appWidgetId, componentName)
        Log.i(TAG, "getHostView bind: $bind")
        if (bind) {
            val appWidgetInfo = appWidgetManager!!.getAppWidgetInfo(appWidgetId)
            val hostView = appWidgetHost!!.createView(
                AicyManagerApplication.application,
                appWidgetId,
                appWidgetInfo
            )
            hostView.setPadding(0, 0, 0, 0)
            // A positive height gives full parent width (-1 is MATCH_PARENT) with that fixed
            // height. Otherwise the layout params are left as created.
            if (height > 0) {
                hostView.layoutParams = LinearLayout.LayoutParams(-1, height)
            }
            return hostView
        }
        return null
    }

    fun release() {
        Log.i(TAG, "release")
        deleteCacheIds()
        // Only the most recently initialized controller stops the shared host
        if (flag == topFlag) {
            Log.i(TAG, "flag matched")
            appWidgetHost?.stopListening()
            appWidgetHost = null
        }
    }

    companion object {
        private val APPWIDGET_HOST_ID = 0x3001
        var topFlag : Long = 0

        fun clearHistoryIds(){
            // Uses a throwaway controller to delete every id still registered under the shared
            // host ID.
            val controller = WidgetViewController()
            controller.init(System.currentTimeMillis())
            controller.deleteWidgetIds()
            // Listening is stopped only while topFlag is still 0. Otherwise this temporary host is
            // left listening.
            if (topFlag == 0L){
                controller.appWidgetHost?.stopListening()
                controller.appWidgetHost = null
            }
        }
    }

}
