/*
 * Sends this app's widget data, removal requests, UI-complete signals and events to the manager
 * app's briefing content provider through ContentResolver.call. It also turns the capsule entries
 * that provider returns into click PendingIntents. notifyDataChange, deleteWidget and onEvent use
 * the context stored by init and do nothing useful before it runs, while getCapsule and
 * notifyUiComplete use the context they are given. Every request bundle carries this app's package
 * name and the widget provider path. State kept between calls is the stored context, the listener
 * read by BizWidgetUpdateReceiver, the last data option sent and a request-code counter.
 */
package com.alnovia.aicymanager.sdk

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.alnovia.aicymanager.sdk.Constant.AICY_PKG
import com.alnovia.aicymanager.sdk.Constant.AICY_ROUTE_ACT
import com.alnovia.aicymanager.sdk.Constant.DEFAULT_HEIGHT
import com.alnovia.aicymanager.sdk.Constant.FOREVER
import com.alnovia.aicymanager.sdk.Constant.KEY_ACTIVE
import com.alnovia.aicymanager.sdk.Constant.KEY_CAPSULE
import com.alnovia.aicymanager.sdk.Constant.KEY_CLICK_DATA
import com.alnovia.aicymanager.sdk.Constant.KEY_DATA
import com.alnovia.aicymanager.sdk.Constant.KEY_EVENT
import com.alnovia.aicymanager.sdk.Constant.KEY_EXPIRY
import com.alnovia.aicymanager.sdk.Constant.KEY_EXTRA
import com.alnovia.aicymanager.sdk.Constant.KEY_HEIGHT
import com.alnovia.aicymanager.sdk.Constant.KEY_NAME
import com.alnovia.aicymanager.sdk.Constant.KEY_PATH
import com.alnovia.aicymanager.sdk.Constant.KEY_PKG
import com.alnovia.aicymanager.sdk.Constant.KEY_TAG
import com.alnovia.aicymanager.sdk.Constant.KEY_TIPS
import com.alnovia.aicymanager.sdk.Constant.KEY_TITLE
import com.alnovia.aicymanager.sdk.Constant.KEY_WIDGET_ID
import com.alnovia.aicymanager.sdk.Constant.KEY_WIDTH_MODEL
import com.alnovia.aicymanager.sdk.Constant.Method
import com.alnovia.aicymanager.sdk.Constant.PROVIDER_BRIEFING
import com.alnovia.aicymanager.sdk.Constant.REQUEST_CODE_CAPSULE
import org.json.JSONObject

object AicyHelper {

    const val TAG = "AicyHelper"

    /*数据请求回调*/
    internal var aicyListener: AicyListener? = null

    /**
     * Incremented for every PendingIntent created and shared by all widgets. Each intent gets its
     * own request code, so intents that differ only in extras are not merged into one.
     */
    var id = 0

    /**
     * Last option accepted by notifyDataChange, used to drop an identical repeat when isCheckData
     * is set.
     */
    private var lastData: DataOption? = null

    /**
     * Application context from init or from the legacy overload; null means not yet initialized.
     */
    private var application: Context? = null

    /**
     * Get SDK version
     */
    fun getVersion(): String {
        return "1.0.10"
    }

    /**
     * initialization
     */
    fun init(option: InitOption) {
        Log.i(TAG, "init")
        // Keeps the application context rather than the caller's context, so this object does not
        // hold on to an activity.
        application = option.context.applicationContext
        aicyListener = option.aicyListener
    }


    /**
     * data update
     *
     * @param  context application
     * @param name module name
     * @param widthModel The width of the card
     * @param data json string
     * @param widgetPath WidgetProvider's full class name path
     */
    @Deprecated("is deprecated. Use new function instead", ReplaceWith("notifyDataChange(option: DataOption)"))
    fun notifyDataChange(
        context: Context,
        widgetPath: String,
        name: String,
        data: String,
        widthModel: WidthModel,
        height: Int = DEFAULT_HEIGHT
    ): Boolean {
        // Unlike the DataOption overload, this one stores the context itself, so legacy callers
        // work without calling init.
        if (application == null) {
            application = context.applicationContext
        }
        // Legacy calls always turn on the duplicate check and pass FOREVER as the expiry.
        val option = DataOption.DataOptionBuilder()
            .widgetPath(widgetPath)
            .name(name)
            .data(data)
            .widthModel(widthModel)
            .height(height)
            .isCheckData(true)
            .expiry(FOREVER)
            .build()
        return notifyDataChange(option)
    }

    fun notifyDataChange(option: DataOption): Boolean {
        Log.i(TAG, "notifyDataChange: $option")
        // Returns false without sending anything when no context has been stored.
        if (application == null) {
            Log.i(TAG, " init before")
            return false
        }
        // Uses DataOption's equality, so a repeat is dropped only when equals matches it; with
        // isCheckData false, every call is sent.
        if (option.isCheckData && option == lastData) {
            Log.e(
                TAG,
                "notifyDataChange check fail ,data has no change ,return now :${option.data}"
            )
            return false
        }
        // Recorded before the provider call, so this option stays the last one even if the call
        // below throws.
        lastData = option
        try {
            // The return inside run exits notifyDataChange with true once the call completes; a
            // throw skips it and leads to false.
            application?.run {
                val resolver = contentResolver
                val pkg = applicationContext.packageName
                val widgetPath = option.widgetPath
                val bundle = createNormalBundle(pkg, widgetPath)
                bundle.putBoolean(KEY_ACTIVE, true)
                bundle.putString(KEY_NAME, option.name)
                bundle.putString(KEY_DATA, option.data)
                bundle.putString(KEY_WIDTH_MODEL, option.widthModel.name)
                bundle.putInt(KEY_HEIGHT, option.height)
                bundle.putLong(KEY_EXPIRY, option.expiry)
                option.tips?.let {
                    bundle.putString(KEY_TIPS, it)
                }
                // Current time in milliseconds, sent as a string tag with each send.
                val tag = System.currentTimeMillis()
                bundle.putString(KEY_TAG, tag.toString())
                Log.i(TAG, "notifyDataChange:$tag")
                // An unknown provider authority makes call throw, and the catch below turns that
                // into a false result.
                resolver.call(PROVIDER_BRIEFING, Method.SET_DATA, null, bundle)
                return true
            }
        } catch (e: Exception) {
            Log.e(TAG, "notifyDataChange:$e")
        }
        return false
    }

    /** 组装基本的bundle */
    private fun createNormalBundle(pkgName: String, widgetPath: String): Bundle {
        Log.i(TAG, "createNormalBundle:$pkgName,$widgetPath")
        val bundle = Bundle()
        bundle.putString(Constant.KEY_PKG, pkgName)
        bundle.putString(KEY_PATH, widgetPath)
        return bundle

    }

    /** 创建PendingIntent */
    private fun createPendingIntent(
        context: Context,
        tool: String,
        widgetPath: String,
        requestCode: Int = REQUEST_CODE_CAPSULE
    ): PendingIntent {
        Log.i(TAG, "tool:$tool,$requestCode")
        val intent = Intent()
        // Explicitly targets the manager's route activity; the clicked entry's raw JSON, this
        // app's package and the widget path travel as extras.
        intent.component = ComponentName(AICY_PKG, AICY_ROUTE_ACT)
        intent.putExtra(KEY_PKG, context.packageName)
        intent.putExtra(KEY_CLICK_DATA, tool)
        intent.putExtra(KEY_PATH, widgetPath)
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, and the
        // fresh counter value keeps each capsule's intent separate.
        val pi = PendingIntent.getActivity(
            context,
            id++,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        Log.i(TAG, "pendingIntent:${pi.hashCode()}")
        return pi
    }

    /**
     * 删除widget
     */
    fun deleteWidget(widgetPath: String) {
        Log.i(TAG, "deleteWidget")
        // Does nothing when init has not run; errors are logged and swallowed.
        application?.run {
            try {
                val resolver = contentResolver
                val bundle = createNormalBundle(applicationContext.packageName, widgetPath)
                // Removal reuses SET_DATA with active set to false instead of a separate method.
                bundle.putBoolean(KEY_ACTIVE, false)
                resolver.call(PROVIDER_BRIEFING, Method.SET_DATA, null, bundle)
            } catch (e: Exception) {
                Log.e(TAG, "deleteWidget:$e")
            }
        }
    }

    /**
     * get the capsule which the the widget
     * @param  context application
     * @param  widgetPath WidgetProvider's full class name path
     * @param  widgetId the id of the widget view
     */
    fun getCapsule(
        context: Context,
        widgetPath: String,
        widgetId: Int? = null
    ): List<PendingTitle>? {
        Log.i(TAG, "getCapsule")
        try {
            // Uses the given context, so this works without init.
            val resolver = context.contentResolver
            val request = Bundle()
            request.putString(KEY_PKG, context.applicationContext.packageName)
            request.putString(KEY_PATH, widgetPath)
            widgetId?.let {
                request.putInt(KEY_WIDGET_ID, it)
            }
            val response = resolver.call(PROVIDER_BRIEFING, Method.GET_CAPSULE, null, request)
            // A null response or a missing list yields null. Otherwise each entry is parsed as
            // JSON and kept only if it has a non-empty title, so [{"title":"Play"}, {}, "x"] gives
            // one PendingTitle, in list order.
            return response?.getStringArrayList(KEY_CAPSULE)?.map { tool ->
                try {
                    // opt returns null for a missing key, so an entry with no title is dropped
                    // instead of failing.
                    val map = JSONObject(tool).opt(KEY_TITLE)
                    val title = map?.toString()
                    if (!TextUtils.isEmpty(title)) {
                        Log.i(TAG, "title:$title")
                        PendingTitle(title!!, createPendingIntent(context, tool, widgetPath))
                    } else null
                } catch (e: Exception) {
                    // A malformed entry drops only itself; the rest of the list is still returned.
                    Log.e(TAG, "tool map error:$e")
                    null
                }
            }?.filterNotNull()
        } catch (e: Exception) {
            Log.e(TAG, "getCapsule error:$e")
        }
        // Reached only after an exception, since the try returns in every other case.
        return null
    }

    /**
     * notify the ui is complete
     * @param context application
     * @param widgetPath WidgetProvider's full class name path
     * @param widgetId the id of the widget view
     */
    fun notifyUiComplete(context: Context, widgetPath: String, widgetId: Int? = null) {
        Log.i(TAG, "notifyUiComplete")
        try {
            val resolver = context.contentResolver
            val pkgName = context.applicationContext.packageName
            val bundle = createNormalBundle(pkgName, widgetPath)
            // The widget id is added only when one is given.
            widgetId?.let {
                bundle.putInt(KEY_WIDGET_ID, widgetId)
            }
            resolver.call(PROVIDER_BRIEFING, Method.UPDATE_COMPLETE, null, bundle)
        } catch (e: Exception) {
            Log.e(TAG, "notifyUiComplete:$e")
        }
    }

    fun onEvent(widgetPath: String, event: String, extra: String? = null): Boolean {
        Log.i(TAG, "onEvent:$widgetPath,$event")
        // Returns true once the call comes back without throwing, and false when init has not run
        // or anything is thrown.
        application?.run {
            try {
                val bundle = Bundle()
                bundle.putString(KEY_PKG, packageName)
                bundle.putString(KEY_PATH, widgetPath)
                bundle.putString(KEY_EVENT, event)
                // A null extra is stored as a null string value under the key.
                bundle.putString(KEY_EXTRA, extra)
                contentResolver.call(PROVIDER_BRIEFING, Method.ON_EVENT, null, bundle)
                return true
            } catch (_: Throwable) {
                return false
            }
        }
        return false
    }

}
