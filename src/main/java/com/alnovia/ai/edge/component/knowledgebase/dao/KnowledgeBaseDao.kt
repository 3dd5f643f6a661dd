/*
 * Provides create, read, update and delete access to the knowledge_base table through one shared
 * instance. Every method gets the database from the KnowledgeBaseDbHelpler singleton and runs a
 * single statement. Query rows are mapped to KnowledgeBaseEntity objects built from the
 * knowledgeBaseId, name and description columns. The write methods close the database after their
 * statement, while the query methods close only their cursor. The lookups of an id by name, and of
 * a name by id, take the first row of the matching list query.
 */
package com.alnovia.ai.edge.component.knowledgebase.dao

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context

import com.alnovia.ai.edge.component.data.textDb.textDbSqlite.KnowledgeBaseDbHelpler
import com.alnovia.ai.edge.component.knowledgebase.bean.KnowledgeBaseEntity
import com.alnovia.ai.edge.component.utils.LogUtils

/**
 * The constructor is private, so instances are obtained only through getInstance.
 */
class KnowledgeBaseDao private constructor(var context: Context) {

    companion object {
        const val TAG = "KnowledgeDao"

        @SuppressLint("StaticFieldLeak")
        private var mInstance: KnowledgeBaseDao? = null

        @JvmStatic
        @JvmName("getInstance")
        fun getInstance(context: Context): KnowledgeBaseDao {
            // Double-checked locking. The outer test skips the lock once the instance exists, and
            // the inner test stops a thread that waited on the lock from building a second
            // instance. Only the application context is stored, so the singleton keeps no Activity
            // alive, which is why the static-field lint warning is suppressed.
            if (mInstance == null) {
                synchronized(KnowledgeBaseDao::class.java) {
                    if (mInstance == null) {
                        mInstance = KnowledgeBaseDao(context.applicationContext)
                    }
                }
            }
            return mInstance!!
        }
    }

    /**
     * 创建KnowledgeBase
     */
    fun createKnowledgeBase(kbId: String, name: String?, description: String?): Int {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context!!)
        val db = dbHelper.writableDatabase

        // name and description may be null and are then stored as SQL NULL.
        val values = ContentValues().apply {
            put("knowledgeBaseId", kbId)
            put("name", name)
            put("description", description)
        }

        // insert returns the new row ID, or -1 when the insert fails. The Long is narrowed to Int
        // for the caller, so -1 stays -1.
        val retCode = db.insert("knowledge_base", null, values)
        LogUtils.d(TAG, "createKnowledgeBase: kbId = $kbId " + "name = $name "
                + "description = $description, retCode = $retCode")
        db.close()
        return retCode.toInt()
    }

    /**
     * 删除KnowledgeBase
     */
    fun deleteAllKnowledgeBase(): Int {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context!!)
        val db = dbHelper.writableDatabase

        // A null where clause targets every row of the table. The method returns whatever count
        // delete reports.
        val retCode = db.delete("knowledge_base", null, null)
        LogUtils.d(TAG, "deleteAllKnowledgeBase:  retCode = $retCode")
        db.close()
        return retCode
    }

    /**
     * 通过 knowledgeBaseId删除KnowledgeBase
     */
    fun deleteKnowledgeBaseById(knowledgeBaseId: String): Int {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context!!)
        val db = dbHelper.writableDatabase

        val whereClause = "knowledgeBaseId = ?"
        val whereArgs = arrayOf(knowledgeBaseId)
        // The id is bound as an argument. The result is the number of rows removed, 0 when no row
        // has that id.
        val retCode = db.delete("knowledge_base", whereClause, whereArgs)
        LogUtils.d(TAG, "deleteKnowledgeBaseById: knowledgeBaseId = $knowledgeBaseId"
                + ", retCode = $retCode")
        db.close()
        return retCode
    }

    /**
     * 查询所有KnowledgeBase
     */
    fun queryAllKnowledgeBase(): List<KnowledgeBaseEntity> {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context!!)
        val db = dbHelper.writableDatabase

        val cursor: android.database.Cursor =
            db!!.rawQuery("SELECT * FROM knowledge_base", null)

        val retKnowledgeBaseCodeList: MutableList<KnowledgeBaseEntity> = ArrayList()
        // moveToFirst is false when there are no rows, so the loop is skipped and an empty list is
        // returned. getColumnIndexOrThrow throws IllegalArgumentException if a named column is
        // missing from the result.
        if (cursor.moveToFirst()) {
            do {
                val knowledgeBaseId = cursor
                    .getString(cursor.getColumnIndexOrThrow("knowledgeBaseId"))
                val name = cursor.getString("name".let { cursor.getColumnIndexOrThrow(it) })
                val description = cursor
                    .getString(cursor.getColumnIndexOrThrow("description"))
                val retCode = KnowledgeBaseEntity(knowledgeBaseId, name, description)
                retKnowledgeBaseCodeList.add(retCode)
            } while (cursor.moveToNext())
        }
        cursor!!.close()
        return retKnowledgeBaseCodeList
    }

    /**
     * 根据KnowledgeBase name 查找kb id
     */
    fun queryKbIdByName(kbName: String): String? {
        // Several rows can share a name as far as this lookup is concerned. Only the first row of
        // the result is used, and null means no match.
        val queryResult = queryKnowledgeBaseByName(kbName)
        LogUtils.d(TAG, "queryKbIdByName: name = $kbName, result = $queryResult")
        if (queryResult.isNotEmpty()) {
            return queryResult[0].kbId
        }
        return null
    }

    /**
     * 根据KnowledgeBase id 查找kb name
     */
    fun queryKbNameById(kbId: String): String? {
        // Returns the name of the first matching row, or null when the id is unknown.
        val queryResult = queryKnowledgeBaseById(kbId)
        LogUtils.d(TAG, "queryKbNameById: name = $kbId, result = $queryResult")
        if (queryResult.isNotEmpty()) {
            return queryResult[0].name
        }
        return null
    }

    /**
     * 根据KnowledgeBase Id 查找KB
     */
    fun queryKnowledgeBaseById(kbId: String): List<KnowledgeBaseEntity> {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context!!)
        val db = dbHelper.writableDatabase

        val whereClause = " WHERE knowledgeBaseId = ?"
        val cursor: android.database.Cursor =
            db!!.rawQuery("SELECT * FROM knowledge_base${whereClause}", arrayOf(kbId))
        val retKnowledgeBaseCodeList: MutableList<KnowledgeBaseEntity> = ArrayList()
        if (cursor.moveToFirst()) {
            do {
                val knowledgeBaseId = cursor
                    .getString(cursor.getColumnIndexOrThrow("knowledgeBaseId"))
                val name = cursor.getString(
                    cursor.getColumnIndexOrThrow("name")
                )
                val description = cursor
                    .getString(cursor.getColumnIndexOrThrow("description"))
                retKnowledgeBaseCodeList.add(
                    KnowledgeBaseEntity(knowledgeBaseId, name, description)
                )
            } while (cursor.moveToNext())
        }
        LogUtils.d(TAG, "queryKnowledgeBaseById: kbId = $kbId, result = " + retKnowledgeBaseCodeList)
        cursor.close()
        return retKnowledgeBaseCodeList
    }

    /**
     * 根据KnowledgeBase name 查找KB
     */
    fun queryKnowledgeBaseByName(kbName: String): List<KnowledgeBaseEntity> {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context!!)
        val db = dbHelper.writableDatabase

        val whereClause = " WHERE name = ?"

        val cursor: android.database.Cursor =
            db!!.rawQuery("SELECT * FROM knowledge_base${whereClause}", arrayOf(kbName))
        val retKnowledgeBaseCodeList: MutableList<KnowledgeBaseEntity> = ArrayList()
        if (cursor.moveToFirst()) {
            do {
                val knowledgeBaseId = cursor
                    .getString(cursor.getColumnIndexOrThrow("knowledgeBaseId"))
                val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                val description = cursor
                    .getString(cursor.getColumnIndexOrThrow("description"))
                retKnowledgeBaseCodeList.add(
                    KnowledgeBaseEntity(knowledgeBaseId, name, description)
                )
            } while (cursor.moveToNext())
        }
        LogUtils.d(TAG, "queryKnowledgeBaseByName: kbName = $kbName" + ", result = "
                + retKnowledgeBaseCodeList)
        cursor!!.close()
        return retKnowledgeBaseCodeList
    }

    /**
     * 更新knowledgeBase
     */
    fun updateKnowledgeBase(knowledgeBaseId: String, name: String?, description: String?): Int {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context!!)
        val db = dbHelper.writableDatabase

        // All three columns are rewritten, so passing null for name or description clears the
        // stored value. The id is written back unchanged because it is also the match key.
        val values = ContentValues().apply {
            put("knowledgeBaseId", knowledgeBaseId)
            put("name", name)
            put("description", description)
        }

        val whereClause = "knowledgeBaseId = ?"
        val whereArgs = arrayOf(knowledgeBaseId)

        // Returns the number of updated rows. 0 means no row had this id, and nothing is inserted
        // in that case.
        val retCode = db.update("knowledge_base", values, whereClause, whereArgs)
        LogUtils.d(TAG, "updateKnowledgeBase: kbId = $knowledgeBaseId" + " name = $name "
                + "description = $description, retCode = $retCode")
        db.close()
        return retCode
    }

}
