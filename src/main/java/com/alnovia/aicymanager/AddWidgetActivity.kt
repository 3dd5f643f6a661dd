/*
 * Hosts app widgets in the layout's container through one AppWidgetHost, created and started in
 * onCreate and stopped in onDestroy. One button binds a fixed provider component directly. The
 * other opens the system widget picker, whose result goes through onActivityResult into
 * addAppWidget. That method either launches the provider's configure activity or calls
 * completeAddAppWidget at once. Ids from the fixed button and from completed picks are kept in
 * idCache and deleted on destroy, while ids from a cancelled pick or configuration are deleted
 * right away.
 */
package com.alnovia.aicymanager

import android.app.Activity
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout

class AddWidgetActivity: Activity() {
    companion object {
        private const val TAG = "AddWidgetActivity"
        /**
         * The two request codes let onActivityResult tell the picker's result from the configure
         * activity's result.
         */
        private const val REQUEST_PICK_APPWIDGET: Int = 0x1
        private const val REQUEST_CREATE_APPWIDGET: Int = 0x2
        private const val EXTRA_CUSTOM_WIDGET = "custom_widget"
        /**
         * Widget ids are allocated within this host id, so every id handed out here belongs to
         * this host.
         */
        private const val APPWIDGET_HOST_ID: Int = 256
    }

    private var mAppWidgetHost: AppWidgetHost? = null
    private var mAppWidgetManager: AppWidgetManager? = null
    private var mWidgetContainer: LinearLayout? = null
    /**
     * Ids deleted from the host in onDestroy.
     */
    private val idCache = ArrayList<Int>()
    /**
     * Id waiting on its configure activity, or -1 when none is pending.
     */
    private var mPendingConfigureId: Int = -1

    private fun addAicyManagerWidget() {

        // The id goes into idCache before binding is tried, so an id that fails to bind is still
        // released on destroy.
        val appWidgetId: Int = mAppWidgetHost!!.allocateAppWidgetId()
        idCache.add(appWidgetId)
        val provider =
            ComponentName("com.meizu.sceneinfo", "com.meizu.digitalwellbeing.appwidget.DigitalWellbeingWidgetProvider4X2InAicy")

        // When binding is not allowed, nothing is added to the container and the id stays only in
        // idCache.
        val allowed = mAppWidgetManager!!.bindAppWidgetIdIfAllowed(appWidgetId, provider)
        Log.i(TAG, "addAicyManagerWidget bind:$allowed widgetId:$appWidgetId")
        if (allowed) {
            val appWidgetInfo = mAppWidgetManager!!.getAppWidgetInfo(appWidgetId)
            val hostView = mAppWidgetHost!!.createView(this, appWidgetId, appWidgetInfo)
            mWidgetContainer!!.addView(hostView)
        }
    }

    private fun addAppWidget(data: Intent) {
        val extraAppWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val extraCustomParam = data.getStringExtra(EXTRA_CUSTOM_WIDGET)
        Log.d("addAppWidget", "data:$extraCustomParam")
        // A picker result tagged "search_widget" releases its id and shows nothing.
        if ("search_widget" == extraCustomParam) {
            mAppWidgetHost!!.deleteAppWidgetId(extraAppWidgetId)
            return
        }

        val appWidgetInfo = mAppWidgetManager!!.getAppWidgetInfo(extraAppWidgetId)
        Log.d("addAppWidget", "configure:" + appWidgetInfo.configure)
        // A provider with a configure activity is shown only after that activity returns OK; a
        // provider without one is shown now.
        if (appWidgetInfo.configure != null) {
            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).apply {
                component = appWidgetInfo.configure
                putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    extraAppWidgetId
                )
            }
            // Remembered so that onActivityResult can delete the id if configuration does not
            // return OK.
            mPendingConfigureId = extraAppWidgetId
            startActivityForResult(intent, REQUEST_CREATE_APPWIDGET)
        } else {
            completeAddAppWidget(data)
        }
    }

    private fun completeAddAppWidget(data: Intent) {
        val extras = data.extras
        // The id is read from the result's extras, and the non-null assertion throws when the
        // intent carries none.
        val appWidgetId = extras!!.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        idCache.add(appWidgetId)
        Log.d("completeAddAppWidget", "dumping extras content=$extras")
        Log.d("completeAddAppWidget", "appWidgetId:$appWidgetId")
        val appWidgetInfo = mAppWidgetManager!!.getAppWidgetInfo(appWidgetId)
        Log.d("completeAddAppWidget", "appWidgetInfo:$appWidgetInfo")
        val hostView = mAppWidgetHost!!.createView(this, appWidgetId, appWidgetInfo)
        mWidgetContainer!!.addView(hostView)
    }

    private fun showWidgetChooser() {
        // The id is allocated before the picker opens and comes back in the picker's result
        // intent.
        val appWidgetId: Int = mAppWidgetHost!!.allocateAppWidgetId()
        val pickIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_PICK)
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CREATE_APPWIDGET) {
            // A configure result is handled first: a non-OK result deletes the pending id, and the
            // field is reset in every case so a stale id is never deleted later.
            if (resultCode != RESULT_OK && mPendingConfigureId != -1) {
                mAppWidgetHost!!.deleteAppWidgetId(mPendingConfigureId)
            }
            mPendingConfigureId = -1
        }
        // On OK, a pick result goes to addAppWidget and a configure result goes to
        // completeAddAppWidget.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_PICK_APPWIDGET -> addAppWidget(data!!)
                REQUEST_CREATE_APPWIDGET -> completeAddAppWidget(data!!)
            }
        } else if (requestCode == REQUEST_PICK_APPWIDGET && resultCode == RESULT_CANCELED && data != null) {
            // Release the id allocated for the cancelled pick
            val appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
            if (appWidgetId != -1) {
                mAppWidgetHost!!.deleteAppWidgetId(appWidgetId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_widget)
        mWidgetContainer = findViewById<LinearLayout>(R.id.widget_container)

        findViewById<View>(R.id.add_target_widget_button).setOnClickListener { addAicyManagerWidget() }
        findViewById<View>(R.id.add_system_widget_button).setOnClickListener { showWidgetChooser() }
        mAppWidgetManager = AppWidgetManager.getInstance(applicationContext)
        mAppWidgetHost = AppWidgetHost(applicationContext, APPWIDGET_HOST_ID)
        // The host must be listening for its views to receive widget updates.
        mAppWidgetHost!!.startListening()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every recorded id so these widgets do not remain bound after the activity ends.
        for (id in idCache) {
            mAppWidgetHost!!.deleteAppWidgetId(id)
        }
        mAppWidgetHost?.stopListening()
    }

}
