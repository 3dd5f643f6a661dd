/*
 * Builds the list of rows for the settings screen and publishes it through showInfo. The
 * main-switch row and the two policy rows are built once at construction, while the per-app rows
 * are rebuilt on each load from BriefingCache.config.app and SwitchStatus. The load method runs on
 * the IO dispatcher and always assembles rows in a fixed order: main switch, service heading, app
 * rows, privacy heading, then policy rows. It emits the whole list at once.
 */
package com.alnovia.aicymanager.policy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alnovia.aicymanager.AicyManagerApplication.Companion.application
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.policy.AmSettingRvAdapter.SettingInfo
import com.alnovia.aicymanager.utils.AppUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class SettingViewModel : ViewModel() {

    val TAG = "SettingViewModel"

    /**
     * A shared flow built with no arguments keeps no replay, so a collector must already be
     * subscribed when load emits or it misses that list.
     */
    val showInfo = MutableSharedFlow<List<SettingInfo>>()
    private val totalSwitchItemList: List<SettingInfo>
    private val policyItemList: List<SettingInfo>


    init {
        val cardName = application.getString(R.string.aicy_manager)
        val totalSwitchSubTitle = application.getString(R.string.show_in_assistant)
        // The same SettingInfo object is reused across loads; load only overwrites its switch
        // field.
        totalSwitchItemList = listOf(
            SettingInfo(
                3, 2, cardName, totalSwitchSubTitle,
                SwitchStatus.KEY_TOTAL_SWITCH, false, false
            )
        )

        val policyTitle = application.getString(R.string.privacy_setting)
        val pp = SettingInfo(
            0,
            3,
            policyTitle,
            "",
            key = "",
            false,
            PolicyUtils.isUpdateTip("pp")
        )

        val collectListTitle = application.getString(R.string.personal_info_collect_list)
        val picl = SettingInfo(
            2,
            3,
            collectListTitle,
            "",
            key = "",
            false,
            PolicyUtils.isUpdateTip("picl")
        )
        policyItemList = listOf(pp,picl)

    }


    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            val showInfoList = mutableListOf<SettingInfo>()
            // The main switch state is re-read from preferences on every load rather than cached
            // at construction.
            totalSwitchItemList.forEach {
                if (it.key == SwitchStatus.KEY_TOTAL_SWITCH) {
                    it.switch = SwitchStatus.isMainSwitchOn()
                }
                showInfoList.add(it)
            }

            //添加服务设置
            val codAppTitle = application.getString(R.string.service_setting)
            showInfoList.add(getTitleItem(codAppTitle))

            //添加各服务
            loadAppInfo(showInfoList)

            //添加隐私条目
            val codDataTitle = application.getString(R.string.service_privacy)
            showInfoList.add(getTitleItem(codDataTitle))
            policyItemList.forEach {
                showInfoList.add(it)
            }
            showInfo.emit(showInfoList)
        }
    }

    /**
     * Appends one row per configured app, carrying its current switch state from SwitchStatus.
     */
    private fun loadAppInfo(list: MutableList<SettingInfo>) {
        val apps: List<String> = BriefingCache.config.app
        for ((index, key) in apps.withIndex()) {
            // 0 for the first app, 2 for the last one, 1 in between
            var position = 1
            // With apps a, b, c the positions are 0, 1, 2. With two apps they are 0 and 2. A
            // single app gets 0, since the first branch wins before the last-index check.
            if (index == 0) {
                position = 0
            } else if (index == apps.size - 1) {
                position = 2
            }
            val info = SettingInfo(
                position,
                1,
                AppUtil.getAppName(key),
                "",
                key,
                SwitchStatus.isAppSwitchOn(key),
                false
            )
            // An app whose resolved name is blank is logged and left out, so the shown rows can be
            // fewer than the configured apps.
            if (info?.title?.trim()?.isNotEmpty() == true) {
                list.add(info)
            } else {
                AicyLogger.logi("app:$key not found")
            }
        }
    }

    /**
     * Heading rows carry no key, no switch state and no update tip.
     */
    fun getTitleItem(title: String): SettingInfo {
        return SettingInfo(
            4,
            0,
            title,
            "",
            key = "",
            false,
            false
        )
    }

}
