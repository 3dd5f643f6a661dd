/*
 * Backs a settings list: update replaces the rows, getItemViewType picks each row's layout and
 * holder from itemType, and onBindViewHolder fills each holder from its SettingInfo. Toggle rows
 * read and write their state through SwitchStatus. The multi-line row controls the main switch,
 * and changing it rebinds every row so that single-line toggles become enabled or disabled to
 * match. Arrow rows handle clicks by comparing their title with string resources, then open an
 * activity or call PolicyUtils.open.
 */
package com.alnovia.aicymanager.policy

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alnovia.aicymanager.AicyManagerApplication
import com.alnovia.aicymanager.action.CardProcessor
import com.meizu.common.widget.NewMessageView
import com.meizu.common.widget.Switch

import flyme.support.v7.widget.MzRecyclerView

import p0.a_2

class AmSettingRvAdapter : MzRecyclerView.c<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_SINGLE_SWITCH = 1 //switch在右侧的单行文本
        const val TYPE_MULTI_SWITCH = 2  //switch在右侧的多行文本
        const val TYPE_TEXT = 3 //右侧有箭头、无switch的单行文本
    }


    /**
     * itemType selects the layout in onCreateViewHolder, and embeddedType is what
     * immersiveItemType returns. key is read only by single-line toggle rows, desc only by the
     * multi-line row, and hasNewMessage only by arrow rows.
     */
    class SettingInfo(
        var embeddedType: Int = TYPE_TEXT,
        var itemType: Int = TYPE_TEXT,
        val title: String,
        val desc: String,
        val key: String = "",
        var switch: Boolean = false,
        var hasNewMessage:Boolean = false)

    /**
     * update copies the caller's elements into this list, so later changes to the caller's list do
     * not change the rows. The SettingInfo objects themselves are shared with the caller.
     */
    private val dataList = ArrayList<SettingInfo>()

    @SuppressLint("NotifyDataSetChanged")
    fun update(list: List<SettingInfo>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * A value other than the four TYPE_ constants still gets a view, because onCreateViewHolder
     * falls back to the title layout.
     */
    override fun getItemViewType(position: Int): Int {
        return dataList[position].itemType
    }

    override fun immersiveItemType(position: Int): Int {
        return dataList[position].embeddedType
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val itemInfo = dataList[position]

        if (holder is TitleViewHolder) {
            holder.title.text = itemInfo.title
            // Only the left and right padding are set to this value; the current top and bottom
            // padding are kept.
            val padding = a_2.a(holder.itemView.context, 16.0)
            holder.itemView.apply {
                setPadding(padding, paddingTop, padding, paddingBottom)
            }
        } else if (holder is SingleLineArrowViewHolder) {
            holder.title.text = itemInfo.title
            holder.newMessageView.setHide(!itemInfo.hasNewMessage)
            // The listener is set again on every bind, so a recycled view runs the action of the
            // row it now shows.
            holder.itemView.setOnClickListener {
                val application = AicyManagerApplication.application
                // Items are matched by their displayed title
                when (itemInfo.title) {
                    // A title that matches none of these strings falls to the empty else branch,
                    // so the click does nothing.
                    application.getString(com.alnovia.aicymanager.R.string.privacy_setting) -> {
                        val intent = Intent(
                            AicyManagerApplication.application,
                            PrivacySettingActivity::class.java
                        )
                        holder.itemView.context.startActivity(intent)
                    }

                    application.getString(com.alnovia.aicymanager.R.string.personal_info_collect_list)  -> { //个人信息收集清单
                        PolicyUtils.open(holder.itemView.context, "picl", itemInfo.title)
                    }
                    application.getString(com.alnovia.aicymanager.R.string.third_part_info_list)  -> {  //第三方服务信息列表
                        PolicyUtils.open(holder.itemView.context, "tisl", itemInfo.title)
                    }
                    else -> {}
                }
            }
        } else if (holder is SingleToggleViewHolder) {
            holder.title.text = itemInfo.title

            // While the main switch is off, the row shows the saved per-app state but is disabled.
            // The method returns before a click listener is set, and the disabled itemView does
            // not deliver clicks.
            if (!SwitchStatus.isMainSwitchOn()) {
                holder.title.isEnabled = false
                // The listener is removed before isChecked is set, so restoring the displayed
                // state does not write back through SwitchStatus.setSwitchStatus.
                holder.switch.setOnCheckedChangeListener(null)
                holder.switch.isChecked = SwitchStatus.isAppSwitchOn(itemInfo.key)
                holder.switch.isEnabled = false
                holder.itemView.isEnabled = false
                return
            }
            holder.title.isEnabled = true
            holder.switch.isEnabled = true
            // This clears any listener left from an earlier bind of a recycled view before the
            // stored state is applied.
            holder.switch.setOnCheckedChangeListener(null)
            holder.switch.isChecked = SwitchStatus.isAppSwitchOn(itemInfo.key)
            holder.switch.setOnCheckedChangeListener { buttonView, isChecked ->
                SwitchStatus.setSwitchStatus(itemInfo.key, isChecked)
            }
            holder.itemView.isEnabled = true
            holder.itemView.setOnClickListener {
                // Flipping the switch here fires its checked-change listener, so a tap on the row
                // persists the new state just like a tap on the switch.
                holder.switch.isChecked = !holder.switch.isChecked
            }
        } else if (holder is MultiToggleViewHolder) {
            holder.title.text = itemInfo.title
            holder.descOne.text = itemInfo.desc
            holder.switch.setOnCheckedChangeListener(null)
            // This switch shows the main switch rather than a per-key state, and the listener is
            // cleared first so this assignment does not trigger it.
            holder.switch.isChecked = SwitchStatus.isMainSwitchOn()
            holder.switch.setOnCheckedChangeListener { buttonView, isChecked ->
                Log.i("AmSettingRvAdapter", "onCheckedChanged switch: $isChecked")
                SwitchStatus.setMainSwitchStatus(isChecked)
                if (isChecked) {
                    //开启功能自动展示卡片
                    CardProcessor.INSTANCE.showCard()
                } else {
                    //关闭功能自动收起卡片
                    CardProcessor.INSTANCE.hideCard()
                    // Turning off both hides the card and resets it, while turning on only shows
                    // it.
                    CardProcessor.INSTANCE.resetCard()
                }
                // Rebinding all rows lets single-line toggle rows take the new main switch state,
                // enabled or disabled. This call is why onBindViewHolder carries the lint
                // suppression.
                notifyDataSetChanged()
            }
            holder.itemView.setOnClickListener {
                holder.switch.isChecked = !holder.switch.isChecked
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TITLE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mz_list_title_single_text_item, parent, false)
                TitleViewHolder(view)
            }

            TYPE_SINGLE_SWITCH -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(com.alnovia.aicymanager.R.layout.item_setting_singleline_switch, parent, false)
                SingleToggleViewHolder(view)
            }

            TYPE_MULTI_SWITCH -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(com.alnovia.aicymanager.R.layout.item_setting_multiline_switch, parent, false)
                MultiToggleViewHolder(view)
            }
            TYPE_TEXT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(com.alnovia.aicymanager.R.layout.item_setting_single_line_arrow, parent, false)
                SingleLineArrowViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mz_list_title_single_text_item, parent, false)
                TitleViewHolder(view)
            }
        }
    }


    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout without this id fail with an exception when the holder is created,
         * instead of later during binding.
         */
        val title: TextView = itemView.findViewById(R.id.main_title)!!
    }

    class MultiToggleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)!!
        /**
         * Single-line and multi-line toggle holders look up the same title and switch1 ids in
         * their separate layouts.
         */
        val switch: Switch = itemView.findViewById(R.id.switch1)!!
        val descOne: TextView = itemView.findViewById(R.id.descOne)!!
    }

    class SingleToggleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)!!
        val switch: Switch = itemView.findViewById(R.id.switch1)!!
    }

    class SingleLineArrowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)!!
        val newMessageView: NewMessageView = itemView.findViewById(R.id.arrow_right_new_message_point)!!
    }
}
