/*
 * Lets a caller hear when the remote client connects or disconnects.
 */
package com.meizu.remotesurface.callback

interface IConnectStateCallback {
    fun onConnect()
    fun onDisconnect()
}
