/*
 * Declares a user-profile contract: a persona lookup whose result arrives through a callback, plus
 * per-package queries for company and home locations and timing data.
 */
package com.alnovia.aicymanager.lib.alphame

import android.content.Context

interface IUserPersona {
    /**
     * The result string is passed to block rather than returned.
     */
    fun getUserPersona(context: Context,block : (result: String) -> Unit)

    /**
     * 用户公司位置
     */
    fun getCompanyAddress(packageName: String): Pair<String, String>?

    /**
     * 用户家位置
     */
    fun getHomeAddrdess(packageName: String): Pair<String, String>?

    /**
     * 用户下班时间
     */
    fun getOffDutyTime(packageName: String): Triple<String, String, Long>?

    /**
     * 用户离家时间
     */
    fun getTimeAwayFromHome(packageName: String): Triple<String, String, Long>?
}
