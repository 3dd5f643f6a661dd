package com.alnovia.aicymanager.policy

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.security.Permission
import java.time.Duration

/** Runs the main looper while background work (the settings list is built on Dispatchers.IO) comes back to it. */
fun settle(until: () -> Boolean = { false }) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (until()) return
        Thread.sleep(10)
    }
}

fun View.findText(text: String): TextView? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
    else -> null
}

/** The list row that holds this view. */
fun View.row(): View = if (parent is RecyclerView) this else (parent as View).row()

fun latestAlert(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

/** Clears the consent, forced updates and update tips that PolicyUtils keeps between tests. */
fun resetConsent() {
    PolicyUtils.agreePrivacy(false)
    PolicyUtils.agreeNewForce()
    listOf("pp", "up", PolicyUtils.aiup, PolicyUtils.aigcin, "pcpi", "picl").forEach { PolicyUtils.clearTip(it) }
}

/** Runs block while System.exit, which the app calls after clearing its data, throws instead of ending the JVM. */
fun withoutExit(block: () -> Unit) {
    val previous = System.getSecurityManager()
    System.setSecurityManager(object : SecurityManager() {
        override fun checkExit(status: Int) = throw SecurityException("exit $status")
        override fun checkPermission(perm: Permission) {}
        override fun checkPermission(perm: Permission, context: Any?) {}
    })
    try {
        block()
    } finally {
        System.setSecurityManager(previous)
    }
}
