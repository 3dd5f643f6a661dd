/*
 * Builds the data for an immersive card page. On an IO coroutine it picks a greeting for the
 * current hour, reads cached briefing data, keeps only the active cards, alternates them between
 * left and right, and emits the list through a shared flow. The briefing's prologue and time also
 * feed two LiveData fields. refreshTips later compares the card views already in a container with
 * newer briefing data: it updates tips that changed and removes cards with no matching entry.
 */
package com.alnovia.aicymanager

import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alnovia.aicymanager.briefing.BizCardInfo
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefing.BriefingData
import com.alnovia.aicymanager.data.DisplayCard
import com.alnovia.aicymanager.data.ECardDirection
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.toGson
import com.alnovia.aicymanager.view.BaseCard

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class ImmersiveViewModel : ViewModel() {

    val TAG = "ImmersiveViewModel"

    /**
     * A default MutableSharedFlow has no replay and no buffer. emit waits for the current
     * subscribers, and a value emitted while no one is collecting is lost, so collectors must
     * subscribe before loadCardInfo or loadingTime run.
     */
    val cardsInfo = MutableSharedFlow<List<DisplayCard>>()
    val loadingFinish = MutableSharedFlow<Boolean>()
    private var showing = false

    val welcomeHelloText = MutableLiveData<String>("")

    fun loadCardInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            val time = getHelloText()
            // postValue is used because this runs on an IO thread; LiveData then delivers the
            // value on the main thread.
            welcomeHelloText.postValue(time)
            showCards()
        }
    }

    fun loadingTime(){
        viewModelScope.launch(Dispatchers.IO) {
            delay(1000)
            loadingFinish.emit(true)
        }
    }

    private suspend fun showCards() {
        val dataList = getData()
        Log.i(TAG, "showCards dataList: ${dataList.toGson()}")
        // An empty list emits nothing, so collectors see no update rather than an empty list.
        if (dataList.isNotEmpty()) {
            showing = true
            cardsInfo.emit(dataList)
        }
    }

    private fun getData(): List<DisplayCard> {
        val dataList = mutableListOf<DisplayCard>()
        val data = BriefingCache.getData("viewmodel")
        llmTime.postValue(data.time)
        welcomeTipText.postValue(data.prologue)
        val bizCards = data.data
        // Inactive entries are skipped, so the side follows the count of cards already added.
        for ((i, data) in bizCards.withIndex()) {
            if (!data.isActive) {
                continue
            }
            val displayCard = DisplayCard.fromBizCardInfo(data)
            AicyLogger.logi("displayCard${i}:${displayCard.data}")
            // Example: active, inactive, active gives LEFT to the first card (size 0) and RIGHT to
            // the third (size 1).
            displayCard.direction = if (dataList.size % 2 == 0) ECardDirection.LEFT else ECardDirection.RIGHT
            dataList.add(displayCard)
        }
        return dataList
    }

    private fun getHelloText(): String {
        // HOUR_OF_DAY runs from 0 to 23 in the default time zone. The else branch covers 22
        // through 5. For example, 12:30 gives 12, which selects the 12–13 string.
        val hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return when {
            6 <= hours && hours < 8 -> AicyManagerApplication.application.getString(R.string.good_morning)
            8 <= hours && hours < 12 -> AicyManagerApplication.application.getString(R.string.good_morning_8_12)
            12 <= hours && hours < 13 -> AicyManagerApplication.application.getString(R.string.good_afternoon_12_13)
            13 <= hours && hours < 18 -> AicyManagerApplication.application.getString(R.string.good_afternoon)
            18 <= hours && hours < 22 -> AicyManagerApplication.application.getString(R.string.good_evening)
            else -> AicyManagerApplication.application.getString(R.string.go_to_bed_early)
        }
    }

    /**
     * This changes views, so it must be called on the main thread. Children that are not BaseCard
     * are left alone, and a null tip is shown as empty text.
     */
    fun refreshTips(cardContainer: LinearLayout, data: BriefingData) {
        welcomeTipText.postValue(data.prologue)

        llmTime.postValue(data.time)
        val dataList = data.data
        val removeList = mutableListOf<BaseCard>()
        for (i in 0..<cardContainer.childCount) {
            val child = cardContainer.getChildAt(i)
            if (child is BaseCard) {
                val info = getCard(dataList, child)
                if (info != null) {
                    if (info.tips != child.displayCard.tip) {
                        Log.i(
                            TAG,
                            "refreshTips pkg: ${info.pkg} old: ${child.displayCard.tip} new: ${info.tips}"
                        )
                        child.refreshTip(info.tips ?: "")
                    }
                } else {
                    // Removal waits for the second loop because removing a view inside the index
                    // loop would shift the later children and skip one.
                    removeList.add(child)
                }
            }
        }
        for (v in removeList) {
            Log.i(
                TAG,
                "refreshTips remove: ${v.displayCard.packageName} cls:${v.displayCard.providerCls}"
            )
            cardContainer.removeView(v)
        }
    }

    /**
     * Scans the set in order and returns the first entry whose package and path both match the
     * card's package and provider class, or null when none matches.
     */
    private fun getCard(dataList: Set<BizCardInfo>, card: BaseCard): BizCardInfo? {
        for (info in dataList) {
            if ((info.pkg == card.displayCard.packageName) && (info.path == card.displayCard.providerCls)) {
                return info
            }
        }
        return null
    }

    /**
     * getData and refreshTips fill these from the briefing's time and prologue; both start empty.
     */
    val llmTime = MutableLiveData<String>("")
    val welcomeTipText = MutableLiveData<String>("")
}
