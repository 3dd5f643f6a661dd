/*
 * Stores and reads text segments in the segment table, where each row holds a segmentId, the
 * owning documentId, the content and an integer segmentType. Reads use raw SELECT statements whose
 * where clause is built from either a list of segment ids or a document id. getSegmentsBy is the
 * shared builder that returns an open cursor, and segmentEntities turns a full-row cursor into
 * SegmentEntity objects. Bulk insert and bulk update each run inside one transaction, so an
 * exception leaves none of their rows changed.
 */
package com.alnovia.ai.edge.component.knowledgebase.dao

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils

import com.alnovia.ai.edge.component.data.textDb.textDbSqlite.KnowledgeBaseDbHelpler
import com.alnovia.ai.edge.component.knowledgebase.bean.SegmentEntity
import com.alnovia.ai.edge.component.utils.LogUtils

import java.util.stream.Collectors

/**
 * The constructor is public, so other instances can be created directly besides the shared one
 * from getInstance.
 */
class SegmentDao(var context: Context) {

    companion object {
        const val TAG = "SegmentDao"

        @SuppressLint("StaticFieldLeak")
        private var mInstance: SegmentDao? = null

        @JvmStatic
        @JvmName("getInstance")
        fun getInstance(context: Context): SegmentDao {
            // Same double-checked locking as the knowledge base DAO, keeping only the application
            // context.
            if (mInstance == null) {
                synchronized(SegmentDao::class.java) {
                    if (mInstance == null) {
                        mInstance = SegmentDao(context.applicationContext)
                    }
                }
            }
            return mInstance!!
        }
    }

    //删除段落
    fun deleteSegment(segmentId: Int) {
        val db = KnowledgeBaseDbHelpler.getInstance(context)!!.writableDatabase
        // The id is bound as an argument. No count is returned, so a missing id goes unnoticed by
        // the caller.
        val selection = "segmentId = ?"
        val selectionArgs = arrayOf(segmentId.toString())
        db!!.delete(
            "segment", selection,
            selectionArgs
        )
        db.close()
    }

    //删除段落
    fun deleteSegment(segmentIds: List<Long?>) {
        val db = KnowledgeBaseDbHelpler.getInstance(context)!!.writableDatabase
        val sql = StringBuilder()
        sql.append("DELETE FROM ")
            .append("segment")
            .append(" WHERE ")
            .append("segmentId")
            .append(" IN (")
        // Ids are written straight into the SQL text, with a comma after every element but the
        // last. For example, [1, 2, 3] gives DELETE FROM segment WHERE segmentId IN (1, 2, 3).
        for (i in segmentIds.indices) {
            sql.append(segmentIds[i])
            if (i < segmentIds.size - 1) {
                sql.append(", ")
            }
        }
        sql.append(")")
        db!!.execSQL(sql.toString())
        db.close()
    }

    //查询段落
    private fun segmentEntities(cursor: Cursor): List<SegmentEntity> {
        // Expects a cursor over all four columns and leaves it open for the caller to close. An
        // empty cursor yields an empty list.
        val segmentEntities: MutableList<SegmentEntity> = ArrayList()
        if (cursor.moveToFirst()) {
            do {
                val documentId = cursor.getLong(
                    cursor.getColumnIndexOrThrow("documentId")
                )
                val segmentId = cursor.getLong(
                    cursor.getColumnIndexOrThrow("segmentId")
                )
                val content = cursor.getString(cursor.getColumnIndexOrThrow("content"))
                val segType = cursor.getInt(cursor.getColumnIndexOrThrow("segmentType"))
                val segment = SegmentEntity(segmentId, documentId, content, segType)
                segmentEntities.add(segment)
            } while (cursor.moveToNext())
        }
        return segmentEntities
    }

    //查询最大id
    fun getMaxId(): Long {
        val db = KnowledgeBaseDbHelpler.getInstance(context)!!.writableDatabase
        val sql =
            "SELECT MAX(segmentId) FROM segment"
        // An aggregate query returns one row, so maxId normally comes from getLong(0). -1 is kept
        // only if the cursor has no row.
        val cursor: Cursor = db!!.rawQuery(sql, null)
        var maxId = -1L
        if (cursor.moveToFirst()) {
            maxId = cursor.getLong(0)
        }
        cursor.close()
        return maxId
    }

    //根据id查询段落
    fun getSegmentById(segmentIds: Long): SegmentEntity {
        // Delegates to the list lookup with a one-element list and takes its first entry. An id
        // with no row therefore makes the list access throw IndexOutOfBoundsException.
        val listSegment = getSegmentListByIds((mutableListOf(segmentIds)))
        return listSegment[0]
    }

    //根据docId获取段落id
    fun getSegmentIdByDocIds(docId: Long): List<Long> {
        // Selects only the segmentId column for every segment of the document. The cursor is
        // closed here because getSegmentsBy leaves that to the caller.
        val cursor = getSegmentsBy("segmentId", null, docId)
        val segmentIds: MutableList<Long> = ArrayList()
        if (cursor.moveToFirst()) {
            do {
                segmentIds.add(
                    java.lang.Long.valueOf(
                        cursor.getLong(
                            cursor.getColumnIndexOrThrow(
                                "segmentId"
                            )
                        )
                    )
                )
            } while (cursor.moveToNext())
        }
        cursor.close()
        return segmentIds
    }

    //根据segmentIds获取段落
    fun getSegmentListByIds(segmentIds: List<Long?>): MutableList<SegmentEntity> {
        val db = KnowledgeBaseDbHelpler.getInstance(context)!!.writableDatabase
        // Ids are joined with commas, so [4, 9] gives WHERE segmentId IN (4,9). Rows come back in
        // SQLite's order, which need not follow the input list.
        val whereClause = " WHERE " + "segmentId" + " IN (" +
                TextUtils.join(",", segmentIds) + ")"
        val cursor: Cursor = db!!.rawQuery(
            "SELECT * FROM segment${whereClause}", null
        )
        val mList: MutableList<SegmentEntity> = ArrayList()
        if (cursor.moveToFirst()) {
            do {
                val retSegmentId = cursor
                    .getLong(cursor.getColumnIndexOrThrow("segmentId"))
                val retDocumentId = cursor
                    .getLong(cursor.getColumnIndexOrThrow("documentId"))
                val retSegmentContent = cursor
                    .getString(cursor.getColumnIndexOrThrow("content"))
                val retSegmentType = cursor
                    .getInt(cursor.getColumnIndexOrThrow("segmentType"))
                val entity = SegmentEntity(
                    retSegmentId, retDocumentId, retSegmentContent, retSegmentType
                )
                mList.add(entity)
            } while (cursor.moveToNext())
        }
        cursor.close()
        LogUtils.d(TAG, "getSegmentListByIds: segmentIds = $segmentIds" +
                ", result: List<SegmentEntity>.size = ${mList.size}")
        return mList
    }

    //根据docId和条件获取段落,注意：目前仅接受一个列名,返回的Cursor需要自行close
    fun getSegmentsBy(selectColumn: String, segmentIds: List<Long?>?, docId: Long?): Cursor {
        val db = KnowledgeBaseDbHelpler.getInstance(context)!!.writableDatabase
        var whereClause = ""
        // The id list wins when both arguments are given. The document id is used only when the
        // list is null, and with neither argument the method throws RuntimeException. For example,
        // content with ids [3, 7] gives SELECT content FROM segment WHERE segmentId IN (3,7).
        if (segmentIds != null) {
            whereClause = " WHERE " + "segmentId" + " IN (" +
                    TextUtils.join(",", segmentIds) + ")"
        } else if (docId != null) {
            whereClause = " WHERE " + "documentId" + " = " + docId
        } else {
            throw RuntimeException("args must not all null")
        }
        // selectColumn is pasted into the SQL text as is, so it must be a single column name. The
        // returned cursor must be closed by the caller.
        return db!!.rawQuery("SELECT $selectColumn FROM " +
                "segment${whereClause}", null)
    }

    //根据segmentIds获取所有segments
    fun getSegmentsByIds(segmentIds: List<Long?>?): List<String> {
        // A null segmentIds reaches the both-null branch of getSegmentsBy and throws.
        val cursor: Cursor = this.getSegmentsBy(
            "content", segmentIds, null
        )
        val segmentContekts: MutableList<String> = ArrayList()
        if (cursor.moveToFirst()) {
            do {
                val segmentContekt = cursor.getString(
                    cursor.getColumnIndexOrThrow("content")
                )
                segmentContekts.add(segmentContekt)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return segmentContekts
    }

    //插入段落
    fun insertSegment(content: String?, documentId: Int, segType: Int?): Long {
        val db = KnowledgeBaseDbHelpler.getInstance(context)!!.writableDatabase
        val values = ContentValues().apply {
            put("documentId", documentId)
            put("content", content)
            put("segmentType", segType)
        }

        // Returns the new segmentId, or -1 if the insert fails.
        val retCode = db!!.insert("segment", null, values)
        db.close()
        return retCode
    }

    fun insertSegmentMany(segments: List<String>, documentId: Int, segType: Int?): List<Long?> {
        val db = KnowledgeBaseDbHelpler.getInstance(context)!!.writableDatabase
        val insertedIds: MutableList<Long?> = ArrayList()
        // All inserts share one transaction. Ids are collected in input order, and a failed row
        // adds -1 to the list. An exception skips setTransactionSuccessful, so endTransaction
        // rolls every insert back.
        db!!.beginTransaction()
        try {
            for (card in segments) {
                val values = ContentValues().apply {
                    put("documentId", documentId)
                    put("content", card)
                    put("segmentType", segType)
                }
                insertedIds.add(
                    db.insert(
                        "segment", null, values
                    )
                )
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return insertedIds
    }

    /**
     * 根据DocumentId 查找段落
     */
    fun querySegmentByDocId(documentId: Long): List<SegmentEntity> {
        val db = KnowledgeBaseDbHelpler.getInstance(context)!!.writableDatabase
        // The document id is written into the SQL as a quoted literal, and the rows are mapped by
        // segmentEntities. The log lists only the returned segment ids.
        val whereClause = " WHERE documentId = " + "'$documentId'"
        val cursor = db!!.rawQuery("SELECT * FROM " +
                "segment${whereClause}", null)
        val retCodeList = segmentEntities(cursor)
        val size = retCodeList.stream()
        LogUtils.d("KnowledgeDao", "querySegmentByDocId: documentId = $documentId, result = ${
            size.map(
                SegmentEntity::segmentId
            ).collect(Collectors.toList())
        }")
        cursor.close()
        return retCodeList
    }

    /**
     * 更新段落列表
     */
    fun updateSegmentList(segmentList: List<String>, documentId: Int, segType: Int) {
        val db = KnowledgeBaseDbHelpler.getInstance(context)!!.writableDatabase
        db.beginTransaction()
        try {
            // Pairs the i-th new content with the i-th existing segment id of the document, and
            // zip stops at the shorter list. With 3 contents and 5 segments, only 3 rows change
            // and the other 2 keep their old text. Contents beyond the segment count are dropped,
            // not inserted.
            for ((content, segmentId) in segmentList.zip(getSegmentIdByDocIds(documentId.toLong()))) {
                val values = ContentValues().apply {
                    put("content", content)
                    put("segmentType", segType)
                }
                val selection = "segmentId" + " = ?"
                val selectionArgs = arrayOf(segmentId.toString())
                val retCode = db.update(
                    "segment", values, selection, selectionArgs
                )
                LogUtils.d(
                    TAG, "updateSegmentList: documentId = $documentId" + ", segType = $segType," +
                            " retCode = $retCode"
                )
            }

            // Reached only when every update ran without throwing. Otherwise endTransaction rolls
            // back all updates of this call.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        db.close()
    }
}
