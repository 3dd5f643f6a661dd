/*
 * Exposes one private SharedPreferences file through the ContentProvider interface. insert and
 * update store each given value as a string; query returns every stored entry as a key/value row;
 * call returns four fixed keys in a Bundle. insert notifies observers of the URI, but update does
 * not. If there is no context at creation, reads come back empty and writes are ignored.
 */
package com.meizu.remotesurface.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.util.Log

internal class ServiceConfigProvider: ContentProvider() {

    companion object {
        const val TAG = "ServiceConfigProvider"
    }

    /**
     * Set in onCreate, and stays null if the provider has no context then.
     */
    private var mSharedPreferences: SharedPreferences? = null

    override fun onCreate(): Boolean {
        mSharedPreferences = context?.getSharedPreferences("service_config", Context.MODE_PRIVATE)
        Log.d(TAG, "service config provider is created: ")
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        // Never returns null: with no preferences the cursor is simply empty.
        val matrixCursor = MatrixCursor(arrayOf("key", "value"))
        mSharedPreferences?.all?.let { map ->
            for ((k, v) in map) {
                matrixCursor.addRow(arrayOf(k, v))
            }
        }
        return matrixCursor
    }

    override fun getType(uri: Uri): String {
        return "vnd.android.cursor.item/data"
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        mSharedPreferences?.edit()?.let { edit ->
            values?.let { cv ->
                for (k in cv.keySet()) {
                    // getAsString turns non-string values into their string form, so every stored
                    // value is a string.
                    edit.putString(k, cv.getAsString(k))
                }
                // apply updates the in-memory values at once and writes to disk later.
                edit.apply()
                context?.contentResolver?.notifyChange(uri, null)
            }
        }
        // The same fixed URI is returned for every insert, whatever was written.
        return Uri.parse("content://com.meizu.remotesurface.provider/data")
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        mSharedPreferences?.edit()?.let { edit ->
            values?.let { cv ->
                for (k in cv.keySet()) {
                    edit.putString(k, cv.getAsString(k))
                }
                edit.apply()
            }
        }
        // Reports one row even when values is null or nothing was written.
        return 1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        mSharedPreferences?.edit()?.let { edit ->
            edit.remove(selection)
            edit.apply()
        }
        return 1
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val bundle = Bundle()
        // Reads the same preferences file as mSharedPreferences, looked up again here.
        val sharedPreference = context?.getSharedPreferences("service_config", Context.MODE_PRIVATE)
        val className = sharedPreference?.getString("class_name", null)
        val packageName = sharedPreference?.getString("package_name", null)
        val surfaceVisible = sharedPreference?.getString("surface_visible", null)
        val serviceBind = sharedPreference?.getString("service_bind", null)
        // Keys that were never written end up as null entries in the bundle.
        bundle.putString("class_name", className)
        bundle.putString("package_name", packageName)
        bundle.putString("surface_visible", surfaceVisible)
        bundle.putString("service_bind", serviceBind)
        Log.d(TAG, "call: $className - $packageName - $surfaceVisible - $serviceBind")
        return bundle
    }


}
