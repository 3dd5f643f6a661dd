/*
 * Extension helpers for the briefing cards. They build matching keys for cards and their defaults,
 * cancel unique WorkManager jobs, switch an app package on or off through PackageManager, and
 * format timestamps. They also look up today's festival name from a content provider and check it
 * against the holiday and jieqi lists in BriefingCache. Finally, they turn a BriefingDefault into
 * a BizCardInfo whose tips and tools are copied from the default.
 */
package com.alnovia.aicymanager.briefing

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils

import androidx.work.WorkManager

import com.alnovia.agent.runtime.AgentLogger
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.toGson
import com.alnovia.aicymanager.sdk.WidthModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The key is pkg and path joined by an underscore, so pkg "a" with path "b" gives "a_b".
 * BriefingDefault.toKey uses the same format, so a card and a default match when the package and
 * path are equal.
 */
fun BizCardInfo.toKey(): String {
    return "${pkg}_${path}"
}

fun BriefingDefault.toKey(): String {
    return "${packageName}_${path}"
}

/**
 * Returns true once cancelUniqueWork runs without throwing. Any Exception is logged and gives
 * false instead of crashing the caller.
 */
fun Context.cancelWorkCatch(name: String): Boolean = try {
    AicyLogger.logi("cancel work:$name")
    WorkManager.getInstance(this).cancelUniqueWork(name)
    true
} catch (e: Exception) {
    AicyLogger.logi("cancel work:$name error: $e")
    false
}

/**
 * 能力开关
 * true 开启
 * false 关闭
 */
fun Context.controller(open : Boolean,pkg: String = packageName) {
    AicyLogger.logi("controller:${open}")
    if (open) {
        enable(pkg)
    } else {
        unEnable(pkg)
    }
}

/**
 * A new SimpleDateFormat is made on each call, so no formatter is shared between threads. It uses
 * the default locale and time zone.
 */
fun Long.dateFormat():String {
    return SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(Date(this))
}

fun Context.enable(pkg: String = packageName) {
    // With flags 0, DONT_KILL_APP is not passed, so the system may stop the package when its state
    // changes.
    packageManager.setApplicationEnabledSetting(pkg, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0)
}
@SuppressLint("Range")
fun Context.getToady(): String? = try {
    val uri = Uri.parse("content://${"com.meizu.calendar.festival"}/todayFestival")
    var cursor = contentResolver.query(uri, null, null, null, null)
    try {
        val dataList = mutableListOf<String>()
        while (cursor != null && cursor.moveToNext()) {
            val title = cursor.getString(cursor.getColumnIndex("title"))
            dataList.add(title)
            AicyLogger.logi("getToady add  title:$title")
        }
        AicyLogger.logi("getToady data:$dataList")
        if (dataList.size <= 1) {
            dataList.firstOrNull()
        } else {
            // The list from BriefingCache.config is used, and appConfig is the fallback only when
            // that list is null.
            var holiday = BriefingCache.config.holiday ?: BriefingCache.appConfig.holiday
            dataList.find { holiday?.find { h -> h.name == it } != null }?.let {
                AicyLogger.logi("getToady find holiday :$it")
                // return@getToady leaves the whole function from inside the lambda, and the
                // finally block still closes the cursor.
                return@getToady it
            }
            var jieqi = BriefingCache.config.jieqi ?: BriefingCache.appConfig.jieqi
            dataList.find { jieqi?.find { h -> h.name == it } != null }?.let {
                AicyLogger.logi("getToady find jieqi :$it")
                return@getToady it
            }
            null
        }
    } catch (e: Exception) {
        AicyLogger.logi("getToady error:$e")
        // On failure, the provider's error_reason column in the first row is logged.
        if (cursor != null && cursor.moveToFirst()) {
            val errorReason =
                cursor.getInt(cursor.getColumnIndex("error_reason"))
            AicyLogger.logi("Test", "no permission,reason:$errorReason")
        }
        null
    } finally {
        cursor?.close()
    }
} catch (e: Throwable) {
    null
}

fun Context.isEnable(pkg: String = packageName): Boolean {
    return try {
        // A missing package throws in getApplicationInfo, which the catch below reports as false.
        packageManager.getApplicationInfo(pkg, 0).enabled.also {
            AgentLogger.logi("enable:$it")
        }
    } catch (e: Exception) {
        AgentLogger.logi("isAbilityEnable error:$e")
        false
    }
}

/**
 * A briefing is valid only when both summary and prologue are non-null and non-empty.
 */
fun BriefingData.isVaild() = !TextUtils.isEmpty(summary) && !TextUtils.isEmpty(prologue)
fun Long.timeFormat():String {
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()).format(Date(this))
}

fun BriefingDefault.toBizCardInfo(nowTime:Long = System.currentTimeMillis()) : BizCardInfo {
    // A widthModel of 0 maps to Full, and any other value maps to Half.
    val bizCardInfo = BizCardInfo(path, packageName, name, true, "", if(widthModel == 0) WidthModel.Full else WidthModel.Half)
    bizCardInfo.updateConfigTipAndTool(this,nowTime)
    return bizCardInfo
}

/**
 * When query is null, the string itself is used as the query, so "x".toTool() gives Tool("x",
 * "ai_query", "x").
 */
fun String.toTool(query : String? = null,name: String = "ai_query") : Tool = Tool(this, name, query ?: this)

/**
 * Matches an enum constant name exactly and case-sensitively, so an unknown name returns null.
 */
fun String.toWidthModel():WidthModel? = WidthModel.values().firstOrNull { it.name == this }
fun Context.unEnable(pkg: String = packageName) {
    packageManager.setApplicationEnabledSetting(
        pkg,
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0
    )
}
fun BizCardInfo.updateConfigTipAndTool(defaultCardInfo : BriefingDefault?,nowTime:Long = System.currentTimeMillis() ) {
    val oldTip = this.tips
    val oldTools = this.tools

    // A null default clears both tips and tools, and updateTime is still set to nowTime.
    this.tips = defaultCardInfo?.tips

    val action = defaultCardInfo?.action
    // Tools are built only when action is non-null, and the tool's query falls back to the action
    // when the default has no query.
    this.tools = if (defaultCardInfo != null && action != null) arrayListOf(action.toTool(query = defaultCardInfo.query ?: action)) else null
    this.updateTime = nowTime

    AicyLogger.logi("copyTipAndTool ${this.name} $oldTip->${this.tips},${oldTools?.toGson()} -> ${this.tools?.toGson()}")

}
