// Stand-in for the secure-service app's provider (content://com.alnovia.secureservice.open.DataProvider,
// another app): it counts the offense records of each user and blocks a user from the third record
// on, with a warning naming the count. A test registers it with Robolectric.setupContentProvider.
package com.alnovia.standin

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle

class SecureDataProvider : ContentProvider() {
    private val offenses = HashMap<String, Int>()

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val user = arg ?: return null
        when (method) {
            "addOffenseRecord" -> offenses[user] = (offenses[user] ?: 0) + 1
            "isBlock" -> {}
            else -> return null
        }
        val count = offenses[user] ?: 0
        return Bundle().apply {
            putBoolean("is_block", count >= 3)
            if (count >= 3) putString("block_warn_message", "blocked after $count offenses")
        }
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
