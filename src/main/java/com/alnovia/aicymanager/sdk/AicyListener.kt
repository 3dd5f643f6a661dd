/*
 * Callback that BizWidgetUpdateReceiver invokes when the manager app requests data.
 */
package com.alnovia.aicymanager.sdk

interface AicyListener {
    fun onRequestData()
}
