// Stand-in for the Flyme UI library's flyme.support.v7.app.AppCompatActivity (outside code, not served):
// AndroidX's AppCompatActivity, whose action bar answers to the library's short-named calls.
package flyme.support.v7.app

import android.os.Bundle

open class AppCompatActivity : androidx.appcompat.app.AppCompatActivity() {
    /** The theme's action bar, or null when the theme has none. */
    val supportActionBar: ActionBar?
        @JvmName("getFlymeSupportActionBar")
        get() = getSupportActionBar()?.let { ActionBar(this, it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window is set up as the activity is created: subclasses reach its insets controller at once.
        window.decorView
    }
}
