// Stand-in for the Flyme UI library's size helper p0.a_2 (outside code, not served): dp to pixels.
package p0

import android.content.Context
import kotlin.math.roundToInt

object a_2 {
    @JvmStatic
    fun a(context: Context, dp: Double): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
