/*
 * Collects a user profile from a query service reached through AlphameQuery.execCommand and
 * returns each item as a label and value pair, with Chinese labels. Most getters send the same
 * command twice, once with 1 and once with 0 as the last argument, and prefer the result of the 1
 * call. Any exception is printed and turned into null. getUserPersona registers an AlphaMe
 * receiver, starts an async home or company query, and arms a 12 s timeout on the main looper.
 * Whichever path runs first unregisters the receiver and calls getOtherUserPersonal on an IO
 * coroutine, which fills a JSONObject and hands its string to the callback.
 */
package com.alnovia.aicymanager.alphame

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.alnovia.aicymanager.alphame.bean.AddressResult
import com.alnovia.aicymanager.alphame.bean.TimeResult
import com.alnovia.aicymanager.alphame.bean.WifiResult
import com.alnovia.aicymanager.lib.alphame.IUserPersona
import com.alnovia.aicymanager.utils.launchInIo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.meizu.common.alphame.AlphaMe
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

object UserPersona : IUserPersona {
    private val TAG = "AlphameReceiver"
    private val GSON: Gson = GsonBuilder().disableHtmlEscaping().create()

    /**
     * 通勤设置方式 自动0 手动1
     * @param packageName 当前上下文的包名
     */
    fun getCommutingMode(packageName: String): Pair<String, String>? {
        try {
            // The class argument is null and the result is typed only by the generic parameter. 0
            // maps to 自动, 1 to 手动, and any other value, null included, maps to 未知, so a pair is
            // returned unless the call throws.
            val result = AlphameQuery.execCommand<Int>(
                "getCommutingMode", null,
                packageName
            )

            return Pair("通勤设置方式",
                if (result == 0) "自动" else if (result == 1) "手动" else "未知"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取公司地址
     * @param packageName 当前上下文的包名
     */
    override fun getCompanyAddress(packageName: String): Pair<String, String>? {
        try {
            // Both queries run before either result is checked. The name from the 1 call wins,
            // then the name from the 0 call, and if both are null or empty the method returns
            // null.
            val companyAddressByWifi =
                AlphameQuery.execCommand("getCompanyAddress", AddressResult::class.java, packageName, 1)
            val companyAddress =
                AlphameQuery.execCommand("getCompanyAddress", AddressResult::class.java, packageName, 0)
            if (companyAddressByWifi?.addressInfo != null && !companyAddressByWifi.addressInfo.name.isNullOrEmpty()) {
                return Pair("公司地址", companyAddressByWifi.addressInfo.name)
            } else if (companyAddress?.addressInfo != null && !companyAddress.addressInfo.name.isNullOrEmpty()) {
                return Pair("公司地址", companyAddress.addressInfo.name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取公司wifi名称
     * @param packageName 当前上下文的包名
     */
    fun getCompanyWifi(packageName: String): Pair<String, String>? {
        try {
            // Follows the same rule as the address lookups, using the SSID: the result of the 1
            // call first, then the 0 call, and null when neither has a non-empty SSID.
            val companyWifiByWifi =
                AlphameQuery.execCommand("getCompanyWifi", WifiResult::class.java, packageName, 1)
            val companyWifi =
                AlphameQuery.execCommand("getCompanyWifi", WifiResult::class.java, packageName, 0)
            if (companyWifiByWifi?.wifiInfo != null && !companyWifiByWifi.wifiInfo.ssid.isNullOrEmpty()) {
                return Pair("公司wifi", companyWifiByWifi.wifiInfo.ssid)
            } else if (companyWifi?.wifiInfo != null && !companyWifi.wifiInfo.ssid.isNullOrEmpty()) {
                return Pair("公司wifi", companyWifi.wifiInfo.ssid)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The result is not checked, so a null answer is still returned as a pair whose value is the
     * JSON text null.
     */
    fun getFavoriteApps(): Pair<String, String>? {
        try {
            val result = AlphameQuery.execCommand<ArrayList<String>>(
                "getFavoriteApps", null
            )
            return Pair("当前用户喜爱的应用", GSON.toJson(result))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 常去的地方（可信度 0.4），每一项为 经度,纬度 格式的字符串
     */
    fun getFrequentLocations(): Pair<String, String>? {
        try {
            // Each item is turned into a string and split on commas. Part 0 becomes longitude and
            // part 1 becomes latitude, any further parts are ignored, and items with fewer than
            // two parts are dropped. For example, "113.9,22.5" becomes Location("113.9", "22.5").
            // If no item survives, the method returns null instead of an empty array.
            val result = AlphameQuery.execCommand(
                "getFrequentLocations", ArrayList::class.java, 0.4f
            )
            val tempList = ArrayList<Location>()
            if (result != null) {
                for (item in result) {
                    if (item != null) {
                        val itemTemp = item.toString().split(",")
                        if (itemTemp.size >= 2) {
                            tempList.add(Location(itemTemp[0], itemTemp[1]))
                        }
                    }
                }
            }
            if (tempList.isNotEmpty()) {
                return Pair("常去的地方", GSON.toJson(tempList))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 常去的地方
     */
    data class Location(val longitude: String, val latitude: String)


    /**
     * Exposes the shared instance so other code serializes with the same settings.
     */
    fun getGSON(): Gson {
        return GSON
    }

    /**
     * 获取用户的家庭地址
     */
    override fun getHomeAddrdess(packageName: String): Pair<String, String>? {
        try {
            // Same order as getCompanyAddress: both queries run first, and then the first
            // non-empty name is used, from the 1 call before the 0 call.
            val homeAddressByWifi =
                AlphameQuery.execCommand("getHomeAddress", AddressResult::class.java, packageName, 1)
            val homeAddress =
                AlphameQuery.execCommand("getHomeAddress", AddressResult::class.java, packageName, 0)
            if (homeAddressByWifi?.addressInfo != null &&
                !homeAddressByWifi.addressInfo.name.isNullOrEmpty() ) {
                return Pair("家庭地址", homeAddressByWifi.addressInfo.name)
            } else if (homeAddress?.addressInfo != null && !homeAddress.addressInfo.name.isNullOrEmpty()) {
                return Pair("家庭地址", homeAddress.addressInfo.name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取家庭wifi名称
     * @param packageName 当前上下文的包名
     */
    fun getHomeWifi(packageName: String): Pair<String, String>? {
        try {
            // Both queries run even when the first already has an SSID.
            val homeWifiByWifi = AlphameQuery.execCommand("getHomeWifi", WifiResult::class.java, packageName, 1)
            val homeWifi = AlphameQuery.execCommand("getHomeWifi", WifiResult::class.java, packageName, 0)
            if (homeWifiByWifi?.wifiInfo != null  && !homeWifiByWifi.wifiInfo.ssid.isNullOrEmpty()) {
                return Pair("家庭wifi", homeWifiByWifi.wifiInfo.ssid)
            } else if (homeWifi?.wifiInfo != null && !homeWifi.wifiInfo.ssid.isNullOrEmpty()) {
                return Pair("家庭wifi", homeWifi.wifiInfo.ssid)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 得到经纬度信息
     * @return 经度纬度信息，索引0、1为家，索引2、3为公司
     */
    fun getLocationInfos(): List<Pair<String, String>>? {
        try {
            val tempList = ArrayList<Pair<String, String>>()
            // Indices 0 and 1 are joined as "home" and indices 2 and 3 as "company", with a comma
            // between the two parts. A pair is added only when both of its parts are non-empty, so
            // an array of length 2 or 3 yields at most the home entry. If nothing matches, the
            // method returns an empty list, and it returns null only when an exception is thrown.
            val locationInfos = AlphameQuery.execCommand<Array<String>>(
                "getLocationInfos",
                null,
                null
            )
            if (locationInfos != null && locationInfos.size >= 2) {
                if (!locationInfos[0].isNullOrEmpty() && !locationInfos[1].isNullOrEmpty()) {
                    tempList.add(Pair("家庭地址", locationInfos[0] + "," + locationInfos[1]))
                }
            }
            if (locationInfos != null && locationInfos.size >= 4) {
                if (!locationInfos[2].isNullOrEmpty() && !locationInfos[3].isNullOrEmpty()) {
                    tempList.add(Pair("公司地址", locationInfos[2] + "," + locationInfos[3]))
                }
            }
            return tempList
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @SuppressLint("SimpleDateFormat")
    override fun getOffDutyTime(packageName: String): Triple<String, String, Long>? {
        try {
            // The formatter uses the device's default time zone, so the millisecond value is shown
            // as local clock time. For example, 3600000 prints as "09:00:00" in a UTC+8 zone. A
            // new instance is made on each call, so no formatter is shared between calling
            // threads.
            val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
            val getOffDutyTimeByWifi =
                AlphameQuery.execCommand("getOffDutyTime", TimeResult::class.java, packageName, 1)
            // Only a positive time counts. A null or 0 time falls through to the 0 query, which,
            // unlike the address getters, is sent only when this one fails. The third element
            // keeps the raw milliseconds.
            if (getOffDutyTimeByWifi != null && getOffDutyTimeByWifi.timeInfo != null && getOffDutyTimeByWifi.timeInfo.time != null && getOffDutyTimeByWifi.timeInfo.time > 0) {
                val data = Date(getOffDutyTimeByWifi.timeInfo.time)
                val time: String = simpleDateFormat.format(data)
                return Triple(
                    "下班时间",
                    time,
                    getOffDutyTimeByWifi.timeInfo.time
                )
            }

            val getOffDutyTime =
                AlphameQuery.execCommand("getOffDutyTime", TimeResult::class.java, packageName, 0)
            if (getOffDutyTime != null && getOffDutyTime.timeInfo != null && getOffDutyTime.timeInfo.time != null && getOffDutyTime.timeInfo.time > 0) {
                val data = Date(getOffDutyTime.timeInfo.time)
                val time: String = simpleDateFormat.format(data)
                return Triple("下班时间", time, getOffDutyTime.timeInfo.time)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Runs every query synchronously on the caller's thread, so getUserPersona always calls it
     * inside launchInIo. Entries are added in this order: wake-up time (held in sleepTime),
     * leave-home time, off-duty time, and sleep time. Null results are skipped, and only the
     * formatted string of each Triple is stored. Keys already in jsonObject, such as the
     * current-location entry, are kept. The callback runs on the same thread.
     */
    fun getOtherUserPersonal(context: Context, jsonObject: JSONObject, block: (String) -> Unit) {
        val sleepTime = getWakeupTime(context.packageName)
        if (sleepTime != null) {
           jsonObject.put(sleepTime.first, sleepTime.second)
        }

        val getTimeAwayFromHome = getTimeAwayFromHome(context.packageName)
        if (getTimeAwayFromHome != null) {
            jsonObject.put(getTimeAwayFromHome.first, getTimeAwayFromHome.second)
        }

        val getOffDutyTime = getOffDutyTime(context.packageName)
        if (getOffDutyTime != null) {
            jsonObject.put(getOffDutyTime.first, getOffDutyTime.second)
        }

        val getSleepTime = getSleepTime(context.packageName)
        if (getSleepTime != null) {
            jsonObject.put(getSleepTime.first, getSleepTime.second)
        }

        val userPersonal = jsonObject.toString()
        Log.d(TAG, "userPersonal: $userPersonal")
        block(userPersonal)
    }

    /**
     * 睡眠时间
     * @param packageName 当前上下文的包名
     */
    @SuppressLint("SimpleDateFormat")
    fun getSleepTime(packageName: String): Pair<String, String>? {
        // Same two-step lookup as getOffDutyTime, but it returns only the formatted time without
        // the milliseconds.
        try {
            val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
            val getSleepTimeByWifi =
                AlphameQuery.execCommand("getSleepTime", TimeResult::class.java, packageName, 1)
            if (getSleepTimeByWifi != null && getSleepTimeByWifi.timeInfo != null && getSleepTimeByWifi.timeInfo.time != null && getSleepTimeByWifi.timeInfo.time > 0) {
                Log.d(TAG, "sleepTime: ${getSleepTimeByWifi.timeInfo.time}")
                val data = Date(getSleepTimeByWifi.timeInfo.time)
                val time: String = simpleDateFormat.format(data)
                return Pair("睡眠时间", time)
            }
            val getSleepTime =
                AlphameQuery.execCommand("getSleepTime", TimeResult::class.java, packageName, 0)
            if (getSleepTime != null && getSleepTime.timeInfo != null && getSleepTime.timeInfo.time != null && getSleepTime.timeInfo.time > 0) {
                Log.d(TAG, "sleepTime: ${getSleepTime.timeInfo.time}")
                val data = Date(getSleepTime.timeInfo.time)
                val time: String = simpleDateFormat.format(data)
                return Pair("睡眠时间", time)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 手机状态
     */
    fun getStepState(): Pair<String, String>? {
        try {
            // Only the first element is read: 1 is still, 2 is slow walking, 3 is walking, 4 is
            // running, and anything else is unknown. A null or empty array returns null.
            val result = AlphameQuery.execCommand<IntArray>("getStepState", null)
            if (result != null && result.isNotEmpty()) {
                return Pair(
                    "手机当前状态", when (result[0]) {
                        1 -> {
                            "手机处于静止"
                        }
                        2 -> {
                            "手机处于慢走"
                        }
                        3 -> {
                            "手机处于走路"
                        }
                        4 -> {
                            "手机处于跑步"
                        }
                        else -> {
                            "未知状态"
                        }
                    }
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getTAG(): String {
        return TAG
    }

    /**
     * 离家时间（早晨离家的正常时间）
     * @param packageName 当前上下文的包名
     */
    @SuppressLint("SimpleDateFormat")
    override fun getTimeAwayFromHome(packageName: String): Triple<String, String, Long>? {
        try {
            val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
            val getTimeAwayFromHomeByWifi =
                AlphameQuery.execCommand("getTimeAwayFromHome", TimeResult::class.java, packageName, 1)
            if (getTimeAwayFromHomeByWifi != null && getTimeAwayFromHomeByWifi.timeInfo != null  && getTimeAwayFromHomeByWifi.timeInfo.time != null && getTimeAwayFromHomeByWifi.timeInfo.time > 0) {
                val data = Date(getTimeAwayFromHomeByWifi.timeInfo.time)
                val time: String = simpleDateFormat.format(data)
                return Triple("离家时间", time, getTimeAwayFromHomeByWifi.timeInfo.time)
            }
            val getTimeAwayFromHome =
                AlphameQuery.execCommand("getTimeAwayFromHome", TimeResult::class.java, packageName, 0)
            if (getTimeAwayFromHome != null && getTimeAwayFromHome.timeInfo != null && getTimeAwayFromHome.timeInfo.time != null && getTimeAwayFromHome.timeInfo.time > 0) {
                val data = Date(getTimeAwayFromHome.timeInfo.time)
                val time: String = simpleDateFormat.format(data)
                return Triple("离家时间", time, getTimeAwayFromHome.timeInfo.time)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Uses the main looper, so the timeout callback runs on the main thread. Its Message carries
     * the receiver in obj, so the timeout can unregister it.
     */
    override fun getUserPersona(context: Context, block: (String) -> Unit) {
        // 超时未收到查询结果时，直接获取用户画像
        val delayHandler = object : Handler(Looper.getMainLooper()) {

            // Fires 12 s after the query was sent if the result action has not removed it. The
            // safe cast means a message without a receiver still builds the persona. This path
            // never adds the current-location entry.
            override fun handleMessage(msg: Message) {
                (msg.obj as? AlphaMe.ActionReceiver)?.let { AlphaMe.getInstance().unregisterActionReceiver(it) }
                launchInIo {
                    getOtherUserPersonal(context, JSONObject(), block)
                }
            }

        }
        val receiver = object : AlphaMe.ActionReceiver() {

            override fun onReceiver(action: String, obj: Any?) {
                // Other actions are ignored, and the receiver stays registered for them.
                if ("ACTION_QUERY_HOME_COMPANY_RESULT" == action) {
                    Log.d(TAG, "onReceive: $action  obj: $obj")
                    // 取消注册
                    AlphaMe.getInstance().unregisterActionReceiver(this)
                    // Drops the pending timeout so the persona is not built a second time after
                    // this path has run.
                    delayHandler.removeCallbacksAndMessages(null)
                    launchInIo {
                        val jsonObject = JSONObject()
                        try {
                            // 成功后 [1]或[0] 0家,1公司
                            if (obj is Array<*> && obj.all { it is String }) {
                                val strings = obj as Array<String>
                                if (strings.isNotEmpty()) {
                                    val status = Integer.parseInt(strings[0])
                                    jsonObject.put(
                                        "当前所处位置", when (status) {
                                            0 -> {
                                                "家"
                                            }
                                            1 -> {
                                                "公司"
                                            }
                                            else -> {
                                                "未知"
                                            }
                                        }
                                    )
                                }
                            }
                        } catch (e: Throwable) {
                            // 解析失败时不写入当前位置
                        }
                        getOtherUserPersonal(context, jsonObject, block)
                    }
                }
            }

        }
        // The receiver is registered before the query is sent, so a result that arrives quickly
        // still reaches it.
        receiver.addAction("ACTION_QUERY_HOME_COMPANY_RESULT")
        // 注册
        AlphaMe.getInstance().registerActionReceiver(receiver)
        val queryRst = queryIsHomeOrCompany()
        // If the query command throws, there is nothing to wait for. The receiver is removed and
        // the persona is built at once without the location entry.
        if (!queryRst) {
            // 取消注册
            AlphaMe.getInstance().unregisterActionReceiver(receiver)
            launchInIo {
                getOtherUserPersonal(context, JSONObject(), block)
            }
            return
        }
        // The message has what 1 and the receiver as obj. The 12000 ms delay is longer than the
        // 10000 passed to the query.
        delayHandler.sendMessageDelayed(delayHandler.obtainMessage(1, receiver), 12000)
    }


    /**
     * 起床时间
     * @param packageName 当前上下文的包名
     */
    @SuppressLint("SimpleDateFormat")
    fun getWakeupTime(packageName: String): Pair<String, String>? {
        // Same two-step lookup as getSleepTime, with the 1 call tried before the 0 call and only
        // positive times accepted.
        try {
            val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
            val getWakeupTimeByWifi =
                AlphameQuery.execCommand("getWakeupTime", TimeResult::class.java, packageName, 1)
            if (getWakeupTimeByWifi != null && getWakeupTimeByWifi.timeInfo != null && getWakeupTimeByWifi.timeInfo.time != null && getWakeupTimeByWifi.timeInfo.time > 0) {
                Log.d(TAG, "wakeupTime: ${getWakeupTimeByWifi.timeInfo.time}")
                val data = Date(getWakeupTimeByWifi.timeInfo.time)
                val time = simpleDateFormat.format(data)
                return Pair("起床时间", time)
            }
            val getWakeupTime = AlphameQuery.execCommand("getWakeupTime", TimeResult::class.java, packageName, 0)
            if (getWakeupTime != null && getWakeupTime.timeInfo != null && getWakeupTime.timeInfo.time != null && getWakeupTime.timeInfo.time > 0) {
                Log.d(TAG, "wakeupTime: ${getWakeupTime.timeInfo.time}")
                val data = Date(getWakeupTime.timeInfo.time)
                val time = simpleDateFormat.format(data)
                return Pair("起床时间", time)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun queryIsHomeOrCompany(): Boolean {
        return try {
            // Passes 1000 * 10 = 10000 as the only argument and ignores the return value. true
            // means only that the command did not throw, and the answer is awaited through the
            // receiver registered in getUserPersona.
            AlphameQuery.execCommand<Void>("queryIsHomeCompanyAsync", null, 1000 * 10)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
