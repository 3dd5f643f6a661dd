/*
 * Holds the shared action strings, preference name, provider URI, bundle keys and value tags. Data
 * bundles pair KEY_DATA_TYPE with a TYPE_DATA value, as SurfaceManager.updateHeight does with
 * TYPE_DATA_HEIGHT and KEY_CONTAINER_HEIGHT.
 */
package com.meizu.remotesurface.data

object SurfaceRemoteConst {

    const val START_CONFIG_ACTION = "com.meizu.assistant.SERVER_START_CONFIG"
    const val MSG_REMOTE_SERVICE = "com.meizu.assistant.REMOTE_SERVICE"

    const val PREFS_SERVICE_CONFIG = "service_config"
    /**
     * Same URI that SurfaceHelper parses for its provider calls.
     */
    const val PROVIDER_URI = "content://com.meizu.remotesurface.provider"

    const val KEY_SERVICE_BIND = "service_bind"
    const val KEY_PACKAGE_NAME = "package_name"
    const val KEY_CLASS_NAME = "class_name"

    const val KEY_DATA_TYPE = "surface_data_type"
    const val KEY_CONTAINER_HEIGHT = "container_height"
    const val KEY_SURFACE_VISIBLE = "surface_visible"

    const val KEY_REMOTE_TYPE = "remote_type"

    const val SERVICE_CONNECT_MAX_TIMES = 10

    const val TYPE_DATA_HEIGHT = 0x01
    const val TYPE_DATA_VISIBLE = 0x02

    const val SERVICE_BIND = "bind"
    const val SERVICE_UNBIND = "unbind"

    const val SURFACE_VISIBLE = "visible"
    const val SURFACE_GONE = "gone"

    const val TYPE_CONNECT = 1
    const val TYPE_DISCONNECT = -1

}
