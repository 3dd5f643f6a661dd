/*
 * Collects the manager app's package, route activity, broadcast actions and provider authority. It
 * also holds the bundle and extra keys shared by AicyHelper and BizWidgetUpdateReceiver, and the
 * method names passed to ContentResolver.call.
 */
package com.alnovia.aicymanager.sdk

object Constant {
    const val AICY_PKG = "com.alnovia.aicymanager"
    const val AICY_ROUTE_ACT = "com.alnovia.aicymanager.WidgetRouteActivity"
    const val ACTION_BRIEFING = "com.alnovia.aicymanager.action.briefing"
    const val ACTION_REQUEST = "com.alnovia.aicymanager.action.request"
    const val PROVIDER_BRIEFING = "com.alnovia.aicymanager.provider.briefing"
    /**
     * DEFAULT_HEIGHT is the legacy notifyDataChange's default height, and FOREVER is the expiry it
     * always sends.
     */
    const val DEFAULT_HEIGHT = -1
    const val NO_HEIGHT = -2
    const val FOREVER: Long = -1
    /**
     * In milliseconds: 3600 × 1000 = 3,600,000.
     */
    const val ONE_HOUR = 3600 * 1000
    const val REQUEST_CODE_CAPSULE = 10296

    /**
     * Keys used in both request bundles and intent extras; sender and receiver must use the same
     * strings.
     */
    const val KEY_TAG = "aicy_tag"
    const val KEY_ACTIVE = "active"
    const val KEY_PKG = "package_name"
    const val KEY_PATH = "path"
    const val KEY_NAME = "name"
    const val KEY_DATA = "data"
    const val KEY_WIDTH_MODEL = "width_model"
    const val KEY_HEIGHT = "height"
    const val KEY_EXPIRY = "expiry"
    const val KEY_TIPS = "tips"
    const val KEY_CAPSULE = "capsule"
    const val KEY_CLICK_DATA = "click_data"
    const val KEY_TITLE = "title"
    const val KEY_TYPE = "type"
    const val KEY_WIDGET_ID = "widget_id"
    const val KEY_EVENT = "event"
    const val KEY_EXTRA = "extra"

    /**
     * Method names for ContentResolver.call on the briefing provider.
     */
    object Method {
        const val SET_DATA = "set_widget_data"
        const val GET_CAPSULE = "get_capsule"
        const val UPDATE_COMPLETE = "update_complete"
        const val ON_EVENT = "on_event"
    }

}
