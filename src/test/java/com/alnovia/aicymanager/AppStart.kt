package com.alnovia.aicymanager

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.alnovia.standin.AgentServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start, with Robolectric as the host: the Application built from the manifest, the stand-in server
 * started and aicy.server.url pointing at it, then the launcher activity; prints what the launched screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val server = AgentServer().start()
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
                .setup().get()
            settle { false }
            println("== ${activity.javaClass.simpleName}: ${activity.title}")
            screenLines(activity.window.decorView).forEach { println(it) }
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
                println("== dialog")
                screenLines(dialog.window!!.decorView).forEach { println(it) }
            }
        } finally {
            server.stop()
        }
    }
}

/** The texts a view tree shows, in order, with the state of each switch. */
fun screenLines(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is CompoundButton -> listOf("[${if (view.isChecked) "on" else "off"}${if (view.isEnabled) "" else ", disabled"}] ${view.text}".trimEnd())
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { screenLines(view.getChildAt(it)) }
    else -> emptyList()
}
