/*
 * Reads and writes rows of the document table through one shared instance that holds the
 * application context. Every method asks KnowledgeBaseDbHelpler for a writable database, runs its
 * statement or batch, logs the arguments and the outcome, and returns. The write methods close the
 * database afterwards. The query methods hand their cursor to documentEntities inside use, which
 * turns each row into a DocumentEntity and closes the cursor before the list is returned.
 * getInstance must be called before any other method.
 */
package com.alnovia.ai.edge.component.knowledgebase.dao

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.alnovia.ai.edge.component.data.textDb.textDbSqlite.KnowledgeBaseDbHelpler
import com.alnovia.ai.edge.component.knowledgebase.bean.DocumentEntity
import com.alnovia.ai.edge.component.knowledgebase.constants.DocumentConstants.COLUMN_DOCUMENT_ID
import com.alnovia.ai.edge.component.knowledgebase.constants.DocumentConstants.COLUMN_DOC_TITLE
import com.alnovia.ai.edge.component.knowledgebase.constants.DocumentConstants.COLUMN_DOC_TYPE
import com.alnovia.ai.edge.component.knowledgebase.constants.DocumentConstants.COLUMN_FILE_ID
import com.alnovia.ai.edge.component.knowledgebase.constants.DocumentConstants.COLUMN_FILE_PATH
import com.alnovia.ai.edge.component.knowledgebase.constants.DocumentConstants.COLUMN_KNOWLEDGE_BASE_ID_FK
import com.alnovia.ai.edge.component.knowledgebase.constants.DocumentConstants.COLUMN_LAST_MODIFIED_TIME
import com.alnovia.ai.edge.component.knowledgebase.constants.DocumentConstants.COLUMN_SOURCE_URL
import com.alnovia.ai.edge.component.knowledgebase.constants.DocumentConstants.TABLE_DOCUMENT
import com.alnovia.ai.edge.component.utils.LogUtils

/**
 * The constructor is private, so getInstance is the only way to get an instance; context is read
 * on every call to look up the database helper.
 */
class DocumentDao private constructor(var context: Context) {

    companion object {
        /**
         * The static field holds only the application context, which lives as long as the process,
         * so it keeps no Activity alive.
         */
        @SuppressLint("StaticFieldLeak")
        private var mInstance: DocumentDao? = null

        @JvmStatic
        fun getInstance(context: Context): DocumentDao {
            // The first check skips the lock once the instance exists; the second, inside the
            // lock, stops two threads that both saw null from each creating an instance.
            if (mInstance == null) {
                synchronized(DocumentDao::class.java) {
                    if (mInstance == null) {
                        mInstance = DocumentDao(context.applicationContext)
                    }
                }
            }
            // The instance was assigned above, so the non-null assertion cannot fail here.
            return mInstance!!
        }
    }

    /**
     * Returns the row ID of the new row, or -1 if the insert fails. Arguments that are null are
     * stored as SQL NULL, and documentId is not set, so its value comes from the table itself.
     */
    fun insertDocument(docTitle: String?, sourceUrl: String?, docType: String?, lastModifiedTime: Long?,
                       knowledgeBaseId: String?, filePath: String?, fileId: String?): Long {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context)
        val db = dbHelper.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(COLUMN_DOC_TITLE, docTitle)
        contentValues.put(COLUMN_SOURCE_URL, sourceUrl)
        contentValues.put(COLUMN_DOC_TYPE, docType)
        contentValues.put(COLUMN_LAST_MODIFIED_TIME, lastModifiedTime)
        contentValues.put(COLUMN_KNOWLEDGE_BASE_ID_FK, knowledgeBaseId)
        contentValues.put(COLUMN_FILE_PATH, filePath)
        contentValues.put(COLUMN_FILE_ID, fileId)
        val retCode = db.insert(TABLE_DOCUMENT, null, contentValues)
        LogUtils.d("KnowledgeDao", "insertDocument: docTitle = " + docTitle
                + " sourceUrl = " + sourceUrl
                + " docType = " + docType
                + " knowledgeBaseId = " + knowledgeBaseId
                + " filePath = " + filePath
                + " fileId = " + fileId
                + ", retCode = " + retCode)
        // Closing after the write means the next call opens the database again through the helper.
        db.close()
        return retCode
    }

    /**
     * Overwrites all seven columns, so a null argument clears that column to NULL. Returns the
     * number of rows changed, which is 0 when nothing matches. When matching by fileId, every row
     * sharing that fileId is updated.
     */
    fun updateDocument(docTitle: String?, sourceUrl: String?, docType: String?, lastModifiedTime: Long?,
                       knowledgeBaseId: String?, filePath: String?, fileId: String?, documentId: Long?): Int {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context)
        val db = dbHelper.writableDatabase
        val retCode: Int
        val contentValues = ContentValues()
        contentValues.put(COLUMN_DOC_TITLE, docTitle)
        contentValues.put(COLUMN_SOURCE_URL, sourceUrl)
        contentValues.put(COLUMN_DOC_TYPE, docType)
        contentValues.put(COLUMN_LAST_MODIFIED_TIME, lastModifiedTime)
        contentValues.put(COLUMN_KNOWLEDGE_BASE_ID_FK, knowledgeBaseId)
        contentValues.put(COLUMN_FILE_PATH, filePath)
        contentValues.put(COLUMN_FILE_ID, fileId)
        // Without a documentId the row is matched by its fileId
        if (documentId == null) {
            // Matching by file ID applies the update to every row with that fileId, not to one
            // chosen row.
            retCode = db.update(
                TABLE_DOCUMENT,
                contentValues,
                "$COLUMN_FILE_ID = ?",
                arrayOf(fileId.toString())
            )
        } else {
            retCode = db.update(
                TABLE_DOCUMENT,
                contentValues,
                "$COLUMN_DOCUMENT_ID = ?",
                arrayOf(documentId.toString())
            )
        }
        LogUtils.d("KnowledgeDao", "updateDocument: docTitle = " + docTitle
                + " sourceUrl = " + sourceUrl
                + " docType = " + docType
                + " knowledgeBaseId = " + knowledgeBaseId
                + " filePath = " + filePath
                + " fileId = " + fileId
                + ", documentId = " + documentId
                + ", retCode = " + retCode)
        db.close()
        return retCode
    }

    /**
     * The ID is written into the SQL text in quotes, for example 42 gives SELECT * FROM document
     * WHERE documentId = '42'. Because it is a Long, the text can hold only digits and a minus
     * sign. Returns an empty list when no row matches.
     */
    fun queryDocumentByDocId(documentId: Long): List<DocumentEntity> {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context)
        val db = dbHelper.writableDatabase
        val selection = " WHERE $COLUMN_DOCUMENT_ID = '$documentId'"
        val cursor = db.rawQuery("SELECT * FROM $TABLE_DOCUMENT$selection", null)
        // use closes the cursor even if reading a row throws; the database itself is left open
        // here.
        val result = cursor.use { documentEntities(it) }
        LogUtils.d("KnowledgeDao", "queryDocumentByDocId: documentId = " + documentId
                + ", result = " + result)
        return result
    }

    /**
     * The title is bound as a parameter and must match exactly; several documents can share a
     * title, so a list is returned.
     */
    fun queryDocumentByDocTitle(docTitle: String): List<DocumentEntity> {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context)
        val db = dbHelper.writableDatabase
        val selection = " WHERE $COLUMN_DOC_TITLE = ?"
        val cursor = db.rawQuery("SELECT * FROM $TABLE_DOCUMENT$selection", arrayOf(docTitle))
        val result = cursor.use { documentEntities(it) }
        LogUtils.d("KnowledgeDao", "queryDocumentByDocTitle: docTitle = " + docTitle
                + ", result = " + result)
        return result
    }

    /**
     * Returns every document linked to the given knowledge base, or an empty list.
     */
    fun queryDocumentByKbId(knowledgeBaseId: String): List<DocumentEntity> {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context)
        val db = dbHelper.writableDatabase
        val selection = " WHERE $COLUMN_KNOWLEDGE_BASE_ID_FK = ?"
        val cursor = db.rawQuery("SELECT * FROM $TABLE_DOCUMENT$selection", arrayOf(knowledgeBaseId))
        val result = cursor.use { documentEntities(it) }
        LogUtils.d("KnowledgeDao", "queryDocumentByKbId: knowledgeBaseId = " + knowledgeBaseId
                + ", result = " + result)
        return result
    }

    /**
     * Several rows can carry the same fileId, so all of them are returned.
     */
    fun queryDocumentByFileId(fileID: String): List<DocumentEntity> {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context)
        val db = dbHelper.writableDatabase
        val selection = " WHERE $COLUMN_FILE_ID = ?"
        val cursor = db.rawQuery("SELECT * FROM $TABLE_DOCUMENT$selection", arrayOf(fileID))
        val result = cursor.use { documentEntities(it) }
        LogUtils.d("KnowledgeDao", "queryDocumentByFileId: fileID = " + fileID
                + ", result = " + result)
        return result
    }

    /**
     * Only documentEntity.documentId is used to match the row. Returns the number of rows deleted,
     * which is 0 if the ID is not present.
     */
    fun deleteDocument(documentEntity: DocumentEntity): Int {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context)
        val db = dbHelper.writableDatabase
        val retCode = db.delete(TABLE_DOCUMENT,
            "$COLUMN_DOCUMENT_ID = ?",
            arrayOf(documentEntity.documentId.toString())
        )
        LogUtils.d("KnowledgeDao", "deleteDocument: documentEntity = " + documentEntity
                + ", retCode = " + retCode)
        db.close()
        return retCode
    }

    /**
     * All deletes run in one transaction. An ID that is not found just deletes 0 rows and the loop
     * goes on, but an exception skips setTransactionSuccessful, so endTransaction rolls back every
     * delete. An empty list commits nothing. Each per-row count is only logged.
     */
    fun deleteDocumentList(documentEntityList: List<DocumentEntity>) {
        val dbHelper = KnowledgeBaseDbHelpler.getInstance(context)
        val db = dbHelper.writableDatabase
        db.beginTransaction()
        try {
            for (documentEntity in documentEntityList) {
                val retCode = db.delete(TABLE_DOCUMENT,
                    "$COLUMN_DOCUMENT_ID = ?",
                    arrayOf(documentEntity.documentId.toString())
                )
                LogUtils.d("KnowledgeDao", "deleteDocumentList: documentEntity = " + documentEntity
                        + ", retCode = " + retCode)
            }
            db.setTransactionSuccessful()
        } finally {
            // endTransaction runs in finally so the transaction is always ended, committing only
            // if it was marked successful.
            db.endTransaction()
        }
        // Closed only after the transaction has ended.
        db.close()
    }

    /**
     * moveToFirst is false for an empty cursor, so no rows give an empty list.
     * getColumnIndexOrThrow throws if any of the eight columns is missing from the result, so
     * callers must select all of them.
     */
    private fun documentEntities(cursor: Cursor): List<DocumentEntity> {
        val result: MutableList<DocumentEntity> = ArrayList()
        if (cursor.moveToFirst()) {
            do {
                val documentId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DOCUMENT_ID))
                val docTitle = cursor.getString(cursor.getColumnIndexOrThrow(
                    COLUMN_DOC_TITLE))
                val sourceUrl = cursor.getString(cursor.getColumnIndexOrThrow(
                    COLUMN_SOURCE_URL))
                var docType = cursor.getString(cursor.getColumnIndexOrThrow(
                    COLUMN_DOC_TYPE))
                val lastModifiedTime = cursor.getLong(cursor.getColumnIndexOrThrow(
                    COLUMN_LAST_MODIFIED_TIME))
                val knowledgeBaseId = cursor.getString(cursor.getColumnIndexOrThrow(
                    COLUMN_KNOWLEDGE_BASE_ID_FK))
                val filePath = cursor.getString(cursor.getColumnIndexOrThrow(
                    COLUMN_FILE_PATH))
                val fileId = cursor.getString(cursor.getColumnIndexOrThrow(
                    COLUMN_FILE_ID))
                // A string column stored as NULL reaches the entity as an empty string.
                if (docType == null) {
                    docType = ""
                }
                // The other string columns get the same treatment through the elvis operator; for
                // example, a row whose sourceUrl is NULL yields sourceUrl "".
                val documentEntity = DocumentEntity(documentId, docTitle ?: "", sourceUrl ?: "",
                    docType, lastModifiedTime, knowledgeBaseId ?: "", filePath ?: "", fileId ?: "")
                result.add(documentEntity)
            } while (cursor.moveToNext())
        }
        return result
    }
}
