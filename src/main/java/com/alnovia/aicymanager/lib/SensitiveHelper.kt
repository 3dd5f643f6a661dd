/*
 * Calls a content provider at a fixed URI through ContentResolver.call, passing the user id as the
 * argument, either to add an offense record or to report block status. Each method reads fixed
 * keys from the returned Bundle and catches any exception, logging it and returning a neutral
 * value, so callers never see the failure.
 */
package com.alnovia.aicymanager.lib

import android.content.Context
import android.net.Uri
import android.util.Log

import kotlin.jvm.JvmStatic

object SensitiveHelper {
    private const val TAG = "SecureHelper"

    private const val URI = "content://com.alnovia.secureservice.open.DataProvider"
    private const val KEY_BLOCK = "is_block"
    private const val KEY_BLOCK_MESSAGE = "block_warn_message"

    @JvmStatic
    fun addOffenseRecord(context: Context, userid: String): String? {
        return try {
            System.currentTimeMillis()
            val uri = Uri.parse(URI)
            val bundle = context.contentResolver.call(uri, "addOffenseRecord", userid, null)
            // Yields null when the provider returns no Bundle or the message key is absent.
            bundle?.getString(KEY_BLOCK_MESSAGE)
        } catch (e: Exception) {
            Log.e(TAG, "addOffenseRecord $e")
            null
        }
    }

    @JvmStatic
    fun isBlock(context: Context, userid: String): Pair<Boolean, String?> {
        return try {
            System.currentTimeMillis()
            val blockUri = Uri.parse(URI)
            val bundle = context.contentResolver.call(blockUri, "isBlock", userid, null)
            // A missing Bundle counts as not blocked, and getBoolean returns false for an absent
            // key.
            val invalid = bundle?.getBoolean(KEY_BLOCK) ?: false
            val message = bundle?.getString(KEY_BLOCK_MESSAGE)
            invalid to message
        } catch (e: Exception) {
            Log.e(TAG, "isBlock $e")
            false to null
        }
    }
}
