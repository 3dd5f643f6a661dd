/*
 * Declares callbacks for a new height and for showing or hiding.
 */
package com.meizu.remotesurface.callback

interface ISurfaceDataCallback {
    fun updateHeight(height: Int)
    fun hide()
    fun show()
}
