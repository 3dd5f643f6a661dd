/*
 * Keeps one shared, lazily created instance holding a weakly referenced container view and an x/y
 * pair, which both stay -1 until setXY is called.
 */
package com.meizu.remotesurface

import android.view.View
import java.lang.ref.WeakReference

class SurfaceDataManager {

    /**
     * Held weakly so the view can be garbage-collected, after which surfaceContainer returns null.
     */
    private var mSurfaceContainer: WeakReference<View>? = null

    private var mTopX = -1
    private var mTopY = -1

    val surfaceContainer: View?
        get() = mSurfaceContainer?.get()

    val topX: Int
        get() = mTopX
    val topY: Int
        get() = mTopY

    internal fun setSurfaceContainer(view: View?) {
        mSurfaceContainer = WeakReference(view)
    }

    internal fun setXY(x: Int, y: Int) {
        mTopX = x
        mTopY = y
    }

    companion object {
        @JvmStatic
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SurfaceDataManager() }
    }

}
