/*
 * Builds Messages for a surface-sharing exchange and reaches a content provider at a fixed URI.
 * Each obtain method takes a pooled Message from Message.obtain, sets what to one of the MSG
 * constants and stores its arguments in the message's data Bundle under the matching KEY
 * constants, so whoever reads the message must use the same keys. getConfigData calls the
 * provider's getConfig method, and registerProviderObserver watches that same URI.
 */
package com.meizu.remotesurface

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.view.MotionEvent
import android.view.SurfaceControlViewHost

object SurfaceHelper {

    //Msg.what
    const val MSG_USER_ACTION = 0xA
    const val MSG_SURFACE_DISPLAY = 0x01
    const val MSG_SURFACE_PACKAGE = 0x02
    const val MSG_TOUCH_EVENT = 0x100

    const val KEY_HOST_TOKEN = "key_host_token"
    const val KEY_DISPLAY_ID = "key_display_id"
    const val KEY_WIDTH = "key_width"
    const val KEY_HEIGHT = "key_height"

    const val KEY_TOUCH_EVENT = "key_touch_event"
    const val KEY_SURFACE_PACKAGE = "key_surface_package"

    private val mProviderUri = Uri.parse("content://com.meizu.remotesurface.provider")

    fun obtainSurfaceDisplay(
        hostToken: IBinder?,
        displayId: Int,
        width: Int,
        height: Int
    ): Message {
        return Message.obtain().apply {
            what = MSG_SURFACE_DISPLAY
            data.apply {
                putBinder(KEY_HOST_TOKEN, hostToken)
                putInt(KEY_DISPLAY_ID, displayId)
                putInt(KEY_WIDTH, width)
                putInt(KEY_HEIGHT, height)
            }
        }
    }

    fun obtainSurfacePackage(packages: SurfaceControlViewHost.SurfacePackage?): Message {
        return Message.obtain().apply {
            what = MSG_SURFACE_PACKAGE
            // A null package leaves data without KEY_SURFACE_PACKAGE, so reading that key from the
            // message yields null.
            packages?.let {
                data.putParcelable(KEY_SURFACE_PACKAGE, it)
            }
        }
    }

    fun obtainTouchEvent(event: MotionEvent?): Message {
        return Message.obtain().apply {
            what = MSG_TOUCH_EVENT
            data.putParcelable(KEY_TOUCH_EVENT, event)
        }
    }


    fun getConfigData(context: Context?): Bundle? {
        // Returns null when context is null; otherwise returns whatever the provider's call
        // returns.
        return context?.contentResolver?.call(
            mProviderUri, "getConfig", null, null
        )
    }

    fun registerProviderObserver(context: Context?, contentObserver: ContentObserver?) {
        context?.let {
            val resolver = it.contentResolver
            // Passing true for notifyForDescendants means changes under any path below the
            // provider URI also reach the observer; a null context or observer registers nothing.
            contentObserver?.let { observer ->
                resolver?.registerContentObserver(mProviderUri, true, observer)
            }
        }
    }
}
