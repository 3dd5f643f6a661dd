// Stand-in for the Flyme UI library's flyme.support.v7.widget.MzRecyclerView (outside code, not served):
// AndroidX's RecyclerView with the library's over-scroll switch and grouped ("immersive") rows.
package flyme.support.v7.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import p0.a_2

open class MzRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    private var immersive = false

    fun setOverScrollEnable(enable: Boolean) {
        overScrollMode = if (enable) OVER_SCROLL_ALWAYS else OVER_SCROLL_NEVER
    }

    /** Draws the rows as groups: each row gets the background that its adapter's immersiveItemType names. */
    fun X0() {
        immersive = true
        adapter?.notifyDataSetChanged()
    }

    /**
     * Adapter base. immersiveItemType: 0 first row of a group, 1 middle row, 2 last row, 3 a group of one,
     * any other value a row drawn without a group background (a title).
     */
    abstract class c<VH : ViewHolder> : Adapter<VH>() {
        private var recyclerView: MzRecyclerView? = null

        abstract fun immersiveItemType(position: Int): Int

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            this.recyclerView = recyclerView as? MzRecyclerView
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            if (recyclerView?.immersive != true) return
            val type = immersiveItemType(position)
            if (type !in 0..3) {
                holder.itemView.background = null
                return
            }
            val context = holder.itemView.context
            val radius = a_2.a(context, 16.0).toFloat()
            val top = if (type == 0 || type == 3) radius else 0f
            val bottom = if (type == 2 || type == 3) radius else 0f
            val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackgroundFloating))
            holder.itemView.background = GradientDrawable().apply {
                cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
                setColor(attrs.getColor(0, 0))
            }
            attrs.recycle()
        }
    }
}
