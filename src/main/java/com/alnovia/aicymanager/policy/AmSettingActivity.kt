/*
 * Shows the settings screen as a vertical list whose rows come from the view model's showInfo
 * flow, and loads that flow again on each resume. On creation it sets up the action bar, builds
 * the list and its spacing decoration, and starts collecting the flow. It then shows a policy
 * dialog if privacy consent is missing or a forced policy update is pending. Agreeing runs the
 * application's post-policy initialization and refreshes the card. A footer view opens a fixed web
 * page in one browser package.
 */
package com.alnovia.aicymanager.policy

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnovia.aicymanager.AicyManagerApplication
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.base.BaseActivity
import com.alnovia.aicymanager.widget.refreshCard
import flyme.support.v7.widget.MzRecyclerView
import kotlinx.coroutines.launch
import p0.a_2

class AmSettingActivity : BaseActivity<SettingViewModel>() {
    private lateinit var immersiveRv: MzRecyclerView
    lateinit var immersiveRvWithTitleAdapter: AmSettingRvAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar = supportActionBar
        actionBar?.run {
            n(true)
            t(getString(R.string.aicy_manager))
            k(ColorDrawable(getColor(com.alnovia.aicymanager.policy.R.color.fd_sys_color_surface_default)))
            e().setBackgroundDrawable(ColorDrawable(getColor(com.alnovia.aicymanager.policy.R.color.fd_sys_color_surface_default)))
        }

        setContentView(R.layout.activity_am_setting)
        // The !! throws if the layout lacks immersive_rv.
        immersiveRv = findViewById(R.id.immersive_rv)!!
        immersiveRv.run {
            layoutManager = LinearLayoutManager(this@AmSettingActivity, RecyclerView.VERTICAL, false)
            setOverScrollEnable(false)
            X0()
        }
        immersiveRvWithTitleAdapter = AmSettingRvAdapter()
        immersiveRv.adapter = immersiveRvWithTitleAdapter
        immersiveRv.addItemDecoration(ItemSpacingDecoration(immersiveRvWithTitleAdapter))
        // The collector runs in the lifecycle scope and is cancelled when the activity is
        // destroyed; each load triggered by onResume can push a new list to update.
        lifecycle.coroutineScope.launch {
            viewModel.showInfo.collect {
                immersiveRvWithTitleAdapter.update(it)
            }
        }

        // The forced-update check is reached only after the user has already agreed, so at most
        // one of the two dialogs appears here.
        if (!PolicyUtils.hasAgreePrivacy()) {
            PolicyDialog.showFirstDialog(this,  {
            }) {
                (application as AicyManagerApplication).initAfterPolicy()
                refreshCard("AmSettingActivity policy agree")
            }
        } else {
            if (PolicyUtils.isUpdateForce()) {
                PolicyDialog.showNewestDialog(this, {
                }) {
                    (application as AicyManagerApplication).initAfterPolicy()
                    refreshCard("AmSettingActivity force update")
                }
            }
        }
        findViewById<View>(R.id.tv_record_number)?.setOnClickListener {
            val uri: Uri = Uri.parse("https://beian.miit.gov.cn/")
            // If no activity in that browser package handles the intent, startActivity throws and
            // the catch only logs it.
            try {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.android.browser")
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The up button closes the screen, and every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Loading on every resume rebuilds the list each time the screen returns to the
        // foreground.
        viewModel.load()
    }


    /**
     * Adds top spacing above two rows, and reads the adapter's item count at layout time.
     */
    class ItemSpacingDecoration(var adapter: AmSettingRvAdapter) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // With 6 items, positions 1 and 3 get the offset; with 4 items both conditions match
            // position 1, so it gets it once. NO_POSITION (-1) matches neither case, and all other
            // rows keep an unchanged outRect.
            val position = parent.getChildAdapterPosition(view)

            // 第二项和倒数第三项上方留出 16 的间距
            if (position == 1 || position == adapter.itemCount - 3) {
                outRect.top = a_2.a(
                    AicyManagerApplication.application,
                    16.0
                )
            }
        }
    }
}
