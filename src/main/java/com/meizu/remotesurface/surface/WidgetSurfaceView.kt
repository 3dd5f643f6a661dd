/*
 * Shows a remote view's surface package inside this SurfaceView. On attach it reuses a still-valid
 * package from SurfaceClientManager, or asks the manager to attach a surface. On detach it applies
 * the package again, unless setStartRelease(true) was called. In that case it detaches the surface
 * through the manager and clears the flag. After inflation, a corner radius is applied by
 * reflection.
 */
package com.meizu.remotesurface.surface

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceControlViewHost
import android.view.SurfaceView

import androidx.annotation.RequiresApi

import com.meizu.remotesurface.R
import com.meizu.remotesurface.ReflectUtils
import com.meizu.remotesurface.SurfaceClientManager
import com.meizu.remotesurface.SurfaceUtils

import k0.a_2

open class WidgetSurfaceView : SurfaceView {
    companion object {
        const val TAG = "WidgetSurfaceView"
    }

    /**
     * One-shot flag consumed by the next detach, which resets it to false.
     */
    private var mIsStartRelease = false

    /**
     * Read once per instance from the application's resources, not from this view's context.
     */
    private val mSurfaceCorner =
        SurfaceUtils.getApp().resources.getDimensionPixelSize(R.dimen.surface_corner)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    private fun setScapeSurfacePackage(surfacePackage: SurfaceControlViewHost.SurfacePackage?){
        Log.d(TAG, "setScapeSurfacePackage: $surfacePackage")
        // setChildSurfacePackage needs API 31, so on older versions the package is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            surfacePackage?.let {
                setChildSurfacePackage(
                    a_2.a(it)
                )
            }
        }
    }

    fun setStartRelease(release: Boolean) {
        mIsStartRelease = release
    }

    @RequiresApi(Build.VERSION_CODES.S)
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only API 34 and above attach a package here, even though the method itself is marked for
        // API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val surfacePackage = SurfaceClientManager.INSTANCE.getSurfacePackage()
            // A package whose surface control is no longer valid counts as absent, which triggers
            // a fresh attach.
            val isValid = (surfacePackage?.surfaceControl?.isValid == true)
            if (surfacePackage != null && isValid) {
                setScapeSurfacePackage(surfacePackage)
            } else {
                SurfaceClientManager.INSTANCE.attachSurface()
            }
            Log.i(TAG, "startAttach : $surfacePackage")
        }
        Log.d(TAG, "onAttachedToWindow:")
    }

    override fun onDetachedFromWindow() {
        val surfacePackage = SurfaceClientManager.INSTANCE.getSurfacePackage()
        Log.i(
            TAG,
            "onDetachedFromWindow: $mIsStartRelease - $surfacePackage"
        )
        if (!mIsStartRelease) {
            setScapeSurfacePackage(SurfaceClientManager.INSTANCE.getSurfacePackage())
        } else {
            SurfaceClientManager.INSTANCE.detachSurface()
            mIsStartRelease = false
        }
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // setCornerRadius is looked up by name with a single Float parameter and called with the
        // surface_corner dimension.
        ReflectUtils.from(this).method("setCornerRadius", Float::class.java)
            .invoke(this, mSurfaceCorner)
    }
}
