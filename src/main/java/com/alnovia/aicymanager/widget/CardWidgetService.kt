/*
 * Serves the widget's list from a snapshot of the cache. CardFactory copies the active cards when
 * the list asks for a refresh. Every count and row read comes from that copy until the next
 * refresh or destroy.
 */
package com.alnovia.aicymanager.widget

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.alnovia.aicymanager.briefing.BizCardInfo
import com.alnovia.aicymanager.briefing.BriefingCache

/**
 * Fills AicyManagerCardWidgetProvider's action_list_view: one row per active briefing card, its AI
 * tip (or title, or name). A tap sends the provider's click template with the card's package as
 * "click_event_from".
 */
class CardWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = CardFactory(applicationContext)

    class CardFactory(private val context: Context) : RemoteViewsFactory {
        private var cards: List<BizCardInfo> = emptyList()

        override fun onCreate() {}

        override fun onDataSetChanged() {
            // The system calls this when the widget's list data is marked changed; only active
            // cards are kept, and rows are read from this snapshot.
            cards = BriefingCache.getData("CardWidgetService").data.filter { it.isActive }
        }

        override fun onDestroy() {
            cards = emptyList()
        }

        override fun getCount(): Int = cards.size

        override fun getViewAt(position: Int): RemoteViews {
            val card = cards[position]
            val views = RemoteViews(context.packageName, android.R.layout.simple_list_item_1)
            // The row shows tips, then title, then name, whichever comes first that is not null.
            views.setTextViewText(android.R.id.text1, card.tips ?: card.title ?: card.name)
            views.setOnClickFillInIntent(android.R.id.text1, Intent().putExtra("click_event_from", card.pkg))
            return views
        }

        override fun getLoadingView(): RemoteViews? = null

        override fun getViewTypeCount(): Int = 1

        // Ids are row positions, which shift as cards come and go, hence hasStableIds false.
        override fun getItemId(position: Int): Long = position.toLong()

        override fun hasStableIds(): Boolean = false
    }
}
