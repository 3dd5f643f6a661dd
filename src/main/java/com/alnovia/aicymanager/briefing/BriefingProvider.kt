/*
 * Serves briefing-card requests from other packages through ContentProvider.call. The standard
 * insert, query, update, delete and getType entry points do nothing. Each call is refused until
 * privacy is agreed, and then needs extras with "path" and "package_name". Those two keys identify
 * the card in BriefingCache. set_widget_data lays the caller's extras over the cached card and
 * sends the merged card to BriefingContext. The other methods either report drawing done or
 * forward events to BriefingContext, or return the card's tools as JSON.
 */
package com.alnovia.aicymanager.briefing

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.toGson
import com.alnovia.aicymanager.policy.PolicyUtils

class BriefingProvider : ContentProvider() {

    companion object {
    }


    /**
     * Nothing is set up here; true reports that the provider loaded.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        AicyLogger.logi("BriefingProvider call :" + method + "," + Thread.currentThread().name)
        // Before agreement, every method returns null without reading its extras.
        if (!PolicyUtils.hasAgreePrivacy()) {
            AicyLogger.logi("BriefingProvider not agree policy return now:" + extras?.getString("path"))
            return null
        }

        if (extras == null) {
            return null
        }

        // A missing path or package_name throws here, after the null-extras check.
        val path = extras.getString("path")!!
        val pkg = extras.getString("package_name")!!

        AicyLogger.logi("BriefingProvider " + method + " path:" + path + ",pkg:" + pkg)

        when (method) {
            "set_widget_data" -> {
                // Without a name, the last dot segment of the path is used: "a.b.Card" gives
                // "Card", and a path with no dot is used whole.
                val name = extras.getString("name") ?: path.split(".").last()
                // The cached card, or a fresh default one, supplies the value for each key the
                // caller leaves out.
                var info = BriefingCache.findBizCardInfo(path, pkg)
                if (info == null) {
                    info =
                        BizCardInfo(path = path, pkg = pkg, name = name)
                }
                val active = extras.getBoolean("active", info.isActive)
                val data = extras.getString("data", info.data)
                val widthModel =
                    extras.getString("width_model")?.toWidthModel() ?: info.widthModel
                val height = extras.getInt("height", info.height)

                val tag = extras.getString("aicy_tag", info.tag)
                // Expiry does not come from the cached card; it becomes -1 whenever the caller
                // omits it.
                val expiry = extras.getLong("expiry", -1)

                // A new card is built with updateTime set to now, then given the earlier card
                // through copyAicyAttr.
                info = BizCardInfo(
                    path = path,
                    pkg = pkg,
                    name = name,
                    isActive = active,
                    data = data,
                    widthModel = widthModel,
                    height = height,
                    tag = tag,
                    expiry = expiry,
                    updateTime = System.currentTimeMillis()
                ).copyAicyAttr(info)
                AicyLogger.logi("BriefingProvider call: " + info.toGson())
                // This branch then falls through to the final null return.
                BriefingContext.updateCard(info)
            }

            "update_complete" -> {
                BriefingContext.drawComplete(path, pkg)
                return null
            }

            "get_capsule" -> {
                // With no cached card or no tools, nothing is returned here and the call ends with
                // null. Otherwise each tool goes into "capsule" as its own JSON string.
                BriefingCache.findBizCardInfo(path, pkg)?.tools?.let { list ->
                    val resBundle = Bundle()
                    resBundle.putStringArrayList("capsule", ArrayList(list.map { it.toGson() }))
                    AicyLogger.logi("put capsule:" + list.toGson())
                    return resBundle
                }
            }

            "on_event" -> {
                var event = extras.getString("event")
                var extra = extras.getString("extra")
                // A call without an event is ignored; extra may still be null when forwarded.
                event?.let {
                    BriefingContext.onEvent(path, pkg, it, extra)
                }
                return null
            }

            else -> {
                // Unknown methods are only logged and get null back.
                AicyLogger.loge("unknow method:" + method)
            }
        }

        return null
    }

    /**
     * Table access is unused; every CRUD method returns null or 0.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String?>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }


}
