/*
 * Builds RemoteViews for several home-screen widget layouts and pushes each result to
 * AppWidgetManager under the given widget id. The update functions all follow one pattern: pick
 * light or dark colors from WallPaperUtil, show the first briefing title from BriefingCache only
 * if it is non-empty and PolicyUtils reports privacy agreement, attach PendingIntents built from
 * the get…Intent helpers, and then call updateAppWidget. The emoji variant also fills in weather
 * from getWeatherRealTime and can push a second, delayed update. That variant tracks its coroutine
 * per widget id in map, so a newer call for the same id replaces the older job. updateOthersWidget
 * sends a broadcast to another package instead of drawing anything.
 */
package com.alnovia.aicymanager.widget

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.alnovia.aicymanager.AicyManagerApplication
import com.alnovia.aicymanager.ImmersivePageActivity
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefing.WeatherBean
import com.alnovia.aicymanager.briefing.WeatherCache
import com.alnovia.aicymanager.briefing.WeatherRealTime
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.cancelCatch
import com.alnovia.aicymanager.lib.gson
import com.alnovia.aicymanager.policy.PolicyUtils
import com.alnovia.aicymanager.utils.WallPaperUtil
import com.alnovia.aicymanager.utils.launchInIo
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AMWidgetManager {
    const val ACTION_CALENDAR_CLICK = "com.alnovia.aicymanager.widget.action.CALENDAR"
    const val ACTION_CLOCK_CLICK = "com.alnovia.aicymanager.widget.action.CLOCK"
    const val ACTION_IMMERSIVE_CLICK = "com.alnovia.aicymanager.widget.action.AICY_IMMERSIVE_TITLE"
    /**
     * Log tag used by the Log.i calls here and passed to AicyLogger.logi inside
     * getWeatherRealTime.
     */
    internal const val TAG = "WidgetManager"

    /**
     * Holds the Job started by updateEmoji for each widget id. Before a new job is stored,
     * cancelCatch is called on the entry the previous call left for that id. Other update
     * functions never read or write it.
     */
    private val map = HashMap<Int, Job>()

    /**
     * Builds an explicit intent for a fixed component in the com.android.alarmclock package and
     * passes selectTab as the "deskclock.select.tab" extra. The default is 0; updateChinese passes
     * 1. FLAG_ACTIVITY_NEW_TASK is needed because the intent is started through a PendingIntent
     * from a widget, outside any activity task.
     */
    internal fun getAlarmClockIntent(selectTab: Int = 0): Intent {
        val intent = Intent()
        intent.component = ComponentName("com.android.alarmclock", "com.meizu.flyme.alarmclock.DeskClock")
        intent.putExtra("deskclock.select.tab", selectTab)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * Targets the calendar app by action string plus setPackage rather than by component, so the
     * activity that handles that action inside com.android.calendar is resolved at launch time.
     */
    internal fun getCalendarIntent(): Intent {
        val intent = Intent("android.calendar.calendar_page")
        intent.setPackage("com.android.calendar")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * Builds a "month月day日 weekday" label from the current time. Calendar.MONTH is zero-based,
     * hence the +1; for example, month index 2, day 5, on a Wednesday gives "3月5日 周三".
     */
    private fun getFormattedDateWeek(): String {
        val calendar = Calendar.getInstance()
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val month = calendar.get(Calendar.MONTH) + 1
        // Maps Calendar's day-of-week constants to Chinese short weekday names. The else branch
        // yields an empty string, which leaves only a trailing space after the date.
        val week = when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> "周日"
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            else -> ""
        }
        return "${month}月${day}日 $week"
    }

    /**
     * Zero-pads a 24-hour clock from the default-zone calendar, so 9:05 in the morning becomes
     * "09:05" and 21:05 becomes "21:05".
     */
    private fun getFormattedTime(): String {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute)
    }

    /**
     * Opens ImmersivePageActivity from the application context. NEW_TASK is needed because the
     * start comes from a widget PendingIntent, not from an activity.
     */
    internal fun getImmersiveIntent(): Intent {
        val intent = Intent(AicyManagerApplication.application, ImmersivePageActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * Opens the weather app through a VIEW intent on a custom-scheme URI. setPackage limits
     * resolution to that one package, so no chooser appears.
     */
    internal fun getWeatherIntent(): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mzweather://com.meizu.flyme.weather/main"))
        intent.setPackage("com.meizu.flyme.weather")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * 读取天气缓存中的实时天气，失败时返回 null.
     */
    internal suspend fun getWeatherRealTime(): WeatherRealTime? = runCatching {
        // The whole body sits inside runCatching, so any exception thrown here, including one from
        // WeatherCache, makes the function return null instead of propagating.
        AicyLogger.logi("getWeatherRealTime() start", TAG)
        val cache = WeatherCache.getWeatherCache()
        // The cache may hold raw JSON or an already-built object. A String is parsed as it is;
        // anything else is first serialized back to JSON with gson so that both cases go through
        // the same fromJson path into WeatherBean.
        val json = if (cache is String) cache else gson.toJson(cache)
        // A parse failure is logged together with the raw cache and turned into a null bean, so
        // the caller sees null rather than an exception. Only a thrown exception is caught here;
        // JSON that parses but lacks fields simply leaves them null.
        val bean = try {
            gson.fromJson(json, WeatherBean::class.java)
        } catch (e: Exception) {
            AicyLogger.logi("gson to bean error:$cache -> ${WeatherBean::class.java},error:$e")
            null
        }
        // Each link in bean.value.realtime may be null, and a null anywhere in the chain gives a
        // null result.
        val realTime = bean?.value?.realtime
        AicyLogger.logi("getWeatherRealTime() realTime = $realTime", TAG)
        realTime
    }.getOrNull()

    /**
     * Converts epoch milliseconds to "HH:mm:ss" in the device's default time zone. For example, 0L
     * on a UTC+8 device gives "08:00:00".
     */
    fun formatTimestampToTime(timestamp: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second)
    }

    /**
     * 更新表盘，aicy_widget_layout 布局.
     */
    fun update(context: Context, appWidgetManager: AppWidgetManager, id: Int) {
        Log.i(TAG, "update")
        launchInIo {
            // isWhite is true when WallPaperUtil reports that the wallpaper is not white. The true
            // branch therefore selects white text and the white brief-face icon, and the false
            // branch selects black ones.
            val isWhite = !WallPaperUtil.isWallPaperWhiteColor()

            // 获取表盘布局
            val remoteViews = RemoteViews(
                context.packageName,
                R.layout.aicy_widget_layout
            )
            // 设置资源文件
            val textColor = ContextCompat.getColor(
                context,
                if (isWhite) android.R.color.white else android.R.color.black
            )
            val dateTimeColor = ContextCompat.getColor(
                context,
                if (isWhite) R.color.white_alpha_80 else R.color.black_alpha_80
            )
            // Date and time share the _alpha_80 color resource, while action_brief uses the plain
            // white or black system color chosen above.
            remoteViews.setTextColor(R.id.tv_date_week, dateTimeColor)
            remoteViews.setTextColor(R.id.tv_time, dateTimeColor)
            remoteViews.setTextColor(R.id.action_brief, textColor)
            val leftDrawable =
                if (isWhite) R.drawable.widget_brief_face_white else R.drawable.widget_brief_face_black
            // Sets only a left compound drawable; the three zeros leave top, right and bottom
            // empty. action_brief is made visible first, and the branches below may hide it again.
            // RemoteViews applies its actions in order, so the last visibility call wins.
            remoteViews.setTextViewCompoundDrawables(R.id.action_brief, leftDrawable, 0, 0, 0)
            remoteViews.setViewVisibility(R.id.action_brief, View.VISIBLE)
            // The brief is shown only when the cache list is non-empty, its first item has a
            // non-empty title (a null title counts as empty), and privacy has been agreed. Every
            // other case sets action_brief to GONE.
            val data = BriefingCache.getData()
            AicyLogger.logi("update title size :" + data.data?.size)
            if(data.data.isNotEmpty()) {
                val title = data.data.firstOrNull()?.title ?: ""
                AicyLogger.logi("update title:$title")
                // The text size scales 12sp by the system fontScale and caps it at 16. A fontScale
                // of 1.15 gives 13.8sp, and 1.5 gives 18, which is capped to 16. There is no lower
                // clamp, so a fontScale of 0.85 gives 10.2sp.
                if (title.isNotEmpty() && PolicyUtils.hasAgreePrivacy()) {
                    //大小 12 --- 16
                    remoteViews.setTextViewTextSize(
                        R.id.action_brief,
                        TypedValue.COMPLEX_UNIT_SP,
                        (12 * context.resources.configuration.fontScale).coerceAtMost(16f)
                    )
                    remoteViews.setViewVisibility(R.id.action_brief, View.VISIBLE)
                    remoteViews.setTextViewText(R.id.action_brief, title)
                } else {
                    remoteViews.setViewVisibility(R.id.action_brief, View.GONE)
                }
            }else{
                remoteViews.setViewVisibility(R.id.action_brief, View.GONE)
            }
            // Request code 0 identifies the immersive-page PendingIntent. FLAG_UPDATE_CURRENT
            // refreshes the extras of an existing matching PendingIntent rather than creating a
            // second one.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                getImmersiveIntent(),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.action_brief, pendingIntent)

            // The calendar and alarm PendingIntents both use request code 1 here. They stay
            // distinct because their intents differ in action and component, and PendingIntent
            // matching compares those fields as well as the request code.
            val calendarPendingIntent = PendingIntent.getActivity(
                context,
                1,
                getCalendarIntent(),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_date_week, calendarPendingIntent)

            // The time text opens the alarm clock on tab 0, the default of getAlarmClockIntent.
            val alarmPendingIntent = PendingIntent.getActivity(
                context, 1,
                getAlarmClockIntent(), PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_time, alarmPendingIntent)

            // 推送更新 remoteViews View
            appWidgetManager.updateAppWidget(id, remoteViews)
        }
    }


    /**
     * 更新表盘，aicy_widget_layout_2 布局.
     */
    fun update2(context: Context, appWidgetManager: AppWidgetManager, id: Int) {
        Log.i(TAG, "update2")
        launchInIo {
            // Same flow as update but on aicy_widget_layout_2. Date and time share one color here,
            // and the alarm PendingIntent uses request code 2 instead of 1.
            val isWhite = !WallPaperUtil.isWallPaperWhiteColor()

            // 获取表盘布局
            val remoteViews = RemoteViews(
                context.packageName,
                R.layout.aicy_widget_layout_2
            )
            // 设置资源文件
            val textColor = ContextCompat.getColor(
                context,
                if (isWhite) android.R.color.white else android.R.color.black
            )
            // Apart from the name, this is the same _alpha_80 color that update applies to both
            // tv_date_week and tv_time.
            val timeColor = ContextCompat.getColor(
                context,
                if (isWhite) R.color.white_alpha_80 else R.color.black_alpha_80
            )
            remoteViews.setTextColor(R.id.tv_date_week, timeColor)
            remoteViews.setTextColor(R.id.tv_time, timeColor)
            remoteViews.setTextColor(R.id.action_brief, textColor)
            val leftDrawable =
                if (isWhite) R.drawable.widget_brief_face_white else R.drawable.widget_brief_face_black
            remoteViews.setTextViewCompoundDrawables(R.id.action_brief, leftDrawable, 0, 0, 0)
            remoteViews.setViewVisibility(R.id.action_brief, View.VISIBLE)
            val data = BriefingCache.getData()
            AicyLogger.logi("update2 title size :" + data.data?.size)
            if(data.data.isNotEmpty()) {
                val title = data.data.firstOrNull()?.title ?: ""
                AicyLogger.logi("update2 title:$title")
                if (title.isNotEmpty() && PolicyUtils.hasAgreePrivacy()) {
                    //大小 12 --- 16
                    remoteViews.setTextViewTextSize(
                        R.id.action_brief,
                        TypedValue.COMPLEX_UNIT_SP,
                        (12 * context.resources.configuration.fontScale).coerceAtMost(16f)
                    )
                    remoteViews.setViewVisibility(R.id.action_brief, View.VISIBLE)
                    remoteViews.setTextViewText(R.id.action_brief, title)
                } else {
                    remoteViews.setViewVisibility(R.id.action_brief, View.GONE)
                }
            }else{
                remoteViews.setViewVisibility(R.id.action_brief, View.GONE)
            }

            // Every layout reuses request code 0 for the immersive intent. Because the intent is
            // identical each time, all widgets share one PendingIntent.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                getImmersiveIntent(),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.action_brief, pendingIntent)

            val calendarPendingIntent = PendingIntent.getActivity(
                context,
                1,
                getCalendarIntent(),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_date_week, calendarPendingIntent)

            // Request code 2 keeps this alarm PendingIntent separate from the calendar one, which
            // uses 1.
            val alarmPendingIntent = PendingIntent.getActivity(
                context,
                2,
                getAlarmClockIntent(),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_time, alarmPendingIntent)

            // 推送更新 remoteViews View
            appWidgetManager.updateAppWidget(id, remoteViews)
        }
    }

    /**
     * 更新表盘.
     */
    fun update3(context: Context, appWidgetManager: AppWidgetManager, id: Int) {
        // Inflates aicy_widget_layout_3 and pushes it with no colors, text or click handlers set.
        // Whatever this widget shows comes only from the layout resource.
        Log.i(TAG, "update3")
        launchInIo {
            // 获取表盘布局
            val remoteViews = RemoteViews(
                context.packageName,
                R.layout.aicy_widget_layout_3
            )
            // 推送更新 remoteViews View
            appWidgetManager.updateAppWidget(id, remoteViews)
        }
    }

    /**
     * 获取表盘，中文字体
     */
    @SuppressLint("RemoteViewLayout")
    fun updateChinese(context: Context, appWidgetManager: AppWidgetManager, id: Int) {
        Log.i(TAG, "updateChinese id = $id")
        launchInIo {
            // In this layout the brief text and all four digit views share the _alpha_80 color; no
            // full-opacity color is used.
            val isWhite = !WallPaperUtil.isWallPaperWhiteColor()

            val timeColor = ContextCompat.getColor(
                context,
                if (isWhite) R.color.white_alpha_80 else R.color.black_alpha_80
            )
            // 获取表盘布局
            val remoteViews = RemoteViews(
                context.packageName,
                R.layout.aicy_widget_chinese_layout
            )
            // Lint's RemoteViewLayout check is suppressed on this function, and the digit views
            // are configured through reflective setInt calls rather than typed setters.
            remoteViews.setTextColor(R.id.action_brief, timeColor)
            remoteViews.setTextColor(R.id.tv_minute_first, timeColor)
            remoteViews.setTextColor(R.id.tv_minute_second, timeColor)
            remoteViews.setTextColor(R.id.tv_hour_first, timeColor)
            remoteViews.setTextColor(R.id.tv_hour_second, timeColor)

            // RemoteViews.setInt calls a method named setPosition, taking an int, on each view
            // when the widget host applies the views. Only three of the four digit views receive a
            // position here, and tv_minute_second is left at whatever its layout sets.
            remoteViews.setInt(R.id.tv_minute_first, "setPosition", 2)
            remoteViews.setInt(R.id.tv_hour_first, "setPosition", 0)
            remoteViews.setInt(R.id.tv_hour_second, "setPosition", 1)

            val leftDrawable =
                if (isWhite) R.drawable.widget_brief_face_white else R.drawable.widget_brief_face_black
            remoteViews.setTextViewCompoundDrawables(R.id.action_brief, leftDrawable, 0, 0, 0)
            remoteViews.setViewVisibility(R.id.action_brief, View.VISIBLE)

            // The briefing title logic matches the other layouts: show the first non-empty title
            // only after privacy agreement, otherwise hide action_brief.
            val data = BriefingCache.getData()
            AicyLogger.logi("updateChinese title size :" + data.data?.size)
            if(data.data.isNotEmpty()) {
                val title = data.data.firstOrNull()?.title ?: ""
                AicyLogger.logi("updateChinese title:$title")
                if (title.isNotEmpty() && PolicyUtils.hasAgreePrivacy()) {
                    //大小 12 --- 16
                    remoteViews.setTextViewTextSize(
                        R.id.action_brief,
                        TypedValue.COMPLEX_UNIT_SP,
                        (12 * context.resources.configuration.fontScale).coerceAtMost(16f)
                    )
                    remoteViews.setViewVisibility(R.id.action_brief, View.VISIBLE)
                    remoteViews.setTextViewText(R.id.action_brief, title)
                } else {
                    remoteViews.setViewVisibility(R.id.action_brief, View.GONE)
                }
            }else{
                remoteViews.setViewVisibility(R.id.action_brief, View.GONE)
            }

            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                getImmersiveIntent(),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.action_brief, pendingIntent)

            // This alarm intent opens tab 1 and uses its own request code, 6. With a shared
            // request code and a matching intent, FLAG_UPDATE_CURRENT would overwrite the tab
            // extra of the other widgets' alarm PendingIntent.
            val alarmPendingIntent = PendingIntent.getActivity(
                context,
                6,
                getAlarmClockIntent(1),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // The click target here is the ll_time container rather than a single tv_time view.
            // This layout has no calendar PendingIntent at all.
            remoteViews.setOnClickPendingIntent(R.id.ll_time, alarmPendingIntent)

            // 推送更新 remoteViews View
            appWidgetManager.updateAppWidget(id, remoteViews)
        }
    }

    /**
     * 获取表盘，Emoji字体
     */
    fun updateEmoji(
        context: Context, appWidgetManager: AppWidgetManager, id: Int,
        isPlayEmoji: Boolean = false,
    ) {
        // isPlayEmoji switches between a transient progress state and the static emoji image. When
        // true, the progress state is reverted after a delay within the same job.
        Log.i(TAG, "updateEmoji() id = $id, isPlayEmoji = $isPlayEmoji")
        // Calling cancelCatch on the previous job for this id before replacing it matters because
        // an earlier call with isPlayEmoji may still be waiting out its delay and would otherwise
        // push its own views later.
        map[id]?.cancelCatch()
        // Unlike the other update functions, this one launches directly in a new IO-dispatcher
        // scope so that the returned Job can be kept in map under this widget id.
        map[id] = CoroutineScope(Dispatchers.IO).launch {
            val isWhite = !WallPaperUtil.isWallPaperWhiteColor()

            // 获取表盘布局
            val remoteViews = RemoteViews(
                context.packageName,
                R.layout.aicy_widget_emoji_layout
            )

            val textColor = ContextCompat.getColor(
                context,
                if (isWhite) android.R.color.white else android.R.color.black
            )
            val timeColor = ContextCompat.getColor(
                context, if (isWhite) R.color.white_alpha_80 else R.color.black_alpha_80
            )
            remoteViews.setTextColor(R.id.tv_date_week, timeColor)
            remoteViews.setTextColor(R.id.tv_weather, timeColor)
            remoteViews.setTextColor(R.id.tv_time_hour, timeColor)
            remoteViews.setTextColor(R.id.tv_time_minute, timeColor)
            remoteViews.setTextColor(R.id.action_brief, textColor)

            val leftDrawable =
                if (isWhite) R.drawable.widget_brief_face_white else R.drawable.widget_brief_face_black
            remoteViews.setTextViewCompoundDrawables(R.id.action_brief, leftDrawable, 0, 0, 0)
            remoteViews.setViewVisibility(R.id.action_brief, View.VISIBLE)

            val data = BriefingCache.getData()
            AicyLogger.logi("updateEmoji title size :" + data.data?.size)
            if(data.data.isNotEmpty()) {
                val title = data.data.firstOrNull()?.title ?: ""
                AicyLogger.logi("updateEmoji title:$title")
                if (title.isNotEmpty() && PolicyUtils.hasAgreePrivacy()) {
                    //大小 12 --- 16
                    remoteViews.setTextViewTextSize(
                        R.id.action_brief,
                        TypedValue.COMPLEX_UNIT_SP,
                        (12 * context.resources.configuration.fontScale).coerceAtMost(16f)
                    )
                    remoteViews.setViewVisibility(R.id.action_brief, View.VISIBLE)
                    remoteViews.setTextViewText(R.id.action_brief, title)
                } else {
                    remoteViews.setViewVisibility(R.id.action_brief, View.GONE)
                }
            }else{
                remoteViews.setViewVisibility(R.id.action_brief, View.GONE)
            }

            // Weather is read after the brief setup. When getWeatherRealTime returns null,
            // tv_weather keeps the text from the layout, because no setTextViewText is issued for
            // it.
            val weatherRealTime = getWeatherRealTime()
            if (weatherRealTime != null) {
                // The string is the temperature followed by a degree sign and then the weather
                // text, with a leading space; for example, temp 25 and weather "晴" give " 25° 晴".
                remoteViews.setTextViewText(R.id.tv_weather,
                    " ${weatherRealTime.temp}° ${weatherRealTime.weather}")
            }

            // pb_emoji and iv_emoji are mutually exclusive: exactly one is VISIBLE and the other
            // GONE, depending on isPlayEmoji.
            if (isPlayEmoji) {
                //处于变换状态
                remoteViews.setViewVisibility(R.id.pb_emoji, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.iv_emoji, View.GONE)
            } else {
                remoteViews.setViewVisibility(R.id.pb_emoji, View.GONE)
                remoteViews.setViewVisibility(R.id.iv_emoji, View.VISIBLE)
            }

            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                getImmersiveIntent(),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.action_brief, pendingIntent)

            val calendarPendingIntent = PendingIntent.getActivity(
                context, 1,
                getCalendarIntent(), PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_date_week, calendarPendingIntent)

            // Request codes 4 for the alarm and 3 for the weather keep these PendingIntents apart
            // from those of the other layouts. The alarm here opens the default tab 0.
            val alarmPendingIntent = PendingIntent.getActivity(
                context, 4,
                getAlarmClockIntent(), PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.ll_time, alarmPendingIntent)

            val weatherPendingIntent = PendingIntent.getActivity(
                context,
                3,
                getWeatherIntent(),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_weather, weatherPendingIntent)

            // 推送更新 remoteViews View
            appWidgetManager.updateAppWidget(id, remoteViews)

            // The first updateAppWidget above shows the progress view immediately. This block then
            // waits 4500 ms before switching back to the emoji image.
            if (isPlayEmoji) {
                // If a newer updateEmoji call for the same id reaches cancelCatch while this delay
                // is pending, the second push below does not happen.
                delay(4500L)

                // 处理 View 显示
                remoteViews.setViewVisibility(R.id.pb_emoji, View.GONE)
                // The same RemoteViews object is reused. It still carries all the earlier actions,
                // and these two visibility calls come last, so they override the earlier progress
                // state when the views are pushed again.
                remoteViews.setViewVisibility(R.id.iv_emoji, View.VISIBLE)
                appWidgetManager.updateAppWidget(id, remoteViews)
            }
        }
    }

    /**
     * 获取表盘，ligature字体
     */
    @SuppressLint("RemoteViewLayout")
    fun updateLigature(context: Context, appWidgetManager: AppWidgetManager, id: Int) {
        // Lint's RemoteViewLayout check is suppressed here as well. The clock is built from four
        // digit views plus a separator view, each given its own color.
        Log.i(TAG, "updateLigature id = $id")
        launchInIo {
            val isWhite = !WallPaperUtil.isWallPaperWhiteColor()
            // 获取表盘布局
            val remoteViews = RemoteViews(
                context.packageName,
                R.layout.aicy_widget_ligature_layout
            )
            Log.i(TAG, "updateLigature remoteViews = $remoteViews")

            // When the wallpaper is not white, the date and brief text use the white_gray resource
            // rather than pure white; otherwise they use black.
            val textColor = ContextCompat.getColor(
                context, if (isWhite) R.color.white_gray else android.R.color.black
            )

            // The first digit of each pair uses the _60/_50 color resources and the second digit
            // uses _90/_80, so the two digits of hours and of minutes are tinted differently.
            // Minutes reuse the hour colors.
            val cHourOne = ContextCompat.getColor(
                context,
                if (isWhite) R.color.white_alpha_60 else R.color.black_alpha_50
            )
            val cHourTwo = ContextCompat.getColor(
                context,
                if (isWhite) R.color.white_alpha_90 else R.color.black_alpha_80
            )
            val cMinuteOne = cHourOne
            val cMinuteTwo = cHourTwo
            val cDot = ContextCompat.getColor(
                context, if (isWhite) R.color.white else R.color.black
            )

            remoteViews.setTextColor(R.id.tv_date_week, textColor)
            remoteViews.setTextColor(R.id.action_brief, textColor)
            remoteViews.setTextColor(R.id.tv_hour1, cHourOne)
            remoteViews.setTextColor(R.id.tv_hour2, cHourTwo)
            remoteViews.setTextColor(R.id.tv_minute1, cMinuteOne)
            remoteViews.setTextColor(R.id.tv_minute2, cMinuteTwo)
            remoteViews.setTextColor(R.id.tv_dot, cDot)

            // Each digit view receives its index from 0 to 3 by reflection through a method named
            // setDigitPosition: 0 and 1 for the hour digits, 2 and 3 for the minute digits.
            remoteViews.setInt(R.id.tv_hour1, "setDigitPosition", 0)
            remoteViews.setInt(R.id.tv_hour2, "setDigitPosition", 1)
            remoteViews.setInt(R.id.tv_minute1, "setDigitPosition", 2)
            remoteViews.setInt(R.id.tv_minute2, "setDigitPosition", 3)

            val leftDrawable =
                if (isWhite) R.drawable.widget_brief_face_white else R.drawable.widget_brief_face_black
            remoteViews.setTextViewCompoundDrawables(R.id.action_brief, leftDrawable, 0, 0, 0)
            remoteViews.setViewVisibility(R.id.action_brief, View.VISIBLE)

            val data = BriefingCache.getData()
            AicyLogger.logi("updateLigature title size :" + data.data?.size)

            // If the briefing cache is empty, action_brief is hidden even though its color,
            // drawable and VISIBLE state were set above.
            if(data.data.isNotEmpty()) {
                val title = data.data.firstOrNull()?.title ?: ""
                AicyLogger.logi("updateLigature title:$title")
                if (title.isNotEmpty() && PolicyUtils.hasAgreePrivacy()) {
                    //大小 12 --- 16
                    remoteViews.setTextViewTextSize(
                        R.id.action_brief,
                        TypedValue.COMPLEX_UNIT_SP,
                        (12 * context.resources.configuration.fontScale).coerceAtMost(16f)
                    )
                    remoteViews.setViewVisibility(R.id.action_brief, View.VISIBLE)
                    remoteViews.setTextViewText(R.id.action_brief, title)
                } else {
                    remoteViews.setViewVisibility(R.id.action_brief, View.GONE)
                }
            }else{
                remoteViews.setViewVisibility(R.id.action_brief, View.GONE)
            }

            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                getImmersiveIntent(),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.action_brief, pendingIntent)

            val calendarPendingIntent = PendingIntent.getActivity(
                context, 1,
                getCalendarIntent(), PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_date_week, calendarPendingIntent)

            // Request code 5 separates this alarm PendingIntent from those of the other layouts.
            // The click target is the rl_time container.
            val alarmPendingIntent = PendingIntent.getActivity(
                context, 5,
                getAlarmClockIntent(), PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.rl_time, alarmPendingIntent)

            // 推送更新 remoteViews View
            appWidgetManager.updateAppWidget(id, remoteViews)
        }
    }

    /**
     * Runs synchronously on the caller's thread, with no coroutine, and draws nothing itself. It
     * only notifies another package with the given path.
     */
    fun updateOthersWidget(context: Context, pkg: String, path: String) {
        Log.i(TAG, "updateOthersWidget pkg: $pkg path:$path")
        // setPackage makes the broadcast reach receivers in pkg only. The path is passed through
        // unchanged as the "path" extra.
        val intent = Intent("com.alnovia.aicymanager.action.briefing").apply {
            setPackage(pkg)
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach pkg while it is in the
            // stopped state, which by default would exclude it from implicit broadcasts.
            addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            putExtra("path", path)
        }
        context.sendBroadcast(intent)
    }
}
