// Stand-in for the Flyme UI library's flyme.support.v7.app.ActionBar (outside code, not served):
// the library's short-named calls, handed on to AndroidX's action bar.
package flyme.support.v7.app

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View

class ActionBar(private val activity: Activity, private val actionBar: androidx.appcompat.app.ActionBar) {
    /** Shows the home (up) arrow. */
    fun n(showHomeAsUp: Boolean) = actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp)

    fun t(title: CharSequence?) {
        actionBar.title = title
    }

    fun k(background: Drawable?) = actionBar.setBackgroundDrawable(background)

    /** Hides the action bar. */
    fun f() = actionBar.hide()

    /** The view that holds the action bar. */
    fun e(): View = activity.requireViewById<View>(androidx.appcompat.R.id.action_bar_container)
}
