/*
 * A routing activity. It reads the "type" and "title" extras, passes them to PolicyUtils.open when
 * a type is present, and then finishes at once in every case.
 */
package com.alnovia.aicymanager

import android.os.Bundle

import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.policy.PolicyUtils

import flyme.support.v7.app.AppCompatActivity

class PolicyRouteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getStringExtra("type")
        val title = intent.getStringExtra("title")
        AicyLogger.logi("PolicyRouteActivity type:$type,$title")
        type?.let {
            PolicyUtils.open(this, type, title ?: "", false)
        }
        finish()
    }
}
