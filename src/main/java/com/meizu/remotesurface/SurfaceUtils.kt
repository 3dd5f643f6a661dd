package com.meizu.remotesurface

import android.app.Application
import android.content.Context
import android.os.Build

object SurfaceUtils {

    /**
     * A view can be served into another app's surface only through SurfaceControlViewHost, which
     * the platform has from Android R on.
     */
    @JvmStatic
    fun hasPermission(context: Context?): Boolean {
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    /**
     * The Application of the running process, for views that read resources before any context
     * is handed to the library.
     */
    @JvmStatic
    fun getApp(): Application {
        return Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Application
    }
}
