/*
 * Exposes the knowledge base operations of IKnowledgeBase as a single object that forwards each
 * call to KnowledgeBaseHelper and returns the helper's result unchanged, except
 * deleteAllKnowledgeBase, which loops over the bases itself. Each method first logs its arguments.
 * Adding, updating and both searches also time the helper call and log the elapsed milliseconds
 * with the return code or result count. init hands the Context to the helper, and the object keeps
 * no state of its own beyond its log tag.
 */
package com.alnovia.ai.edge.component.knowledgebase.impl

import android.annotation.SuppressLint
import android.content.Context
import android.icu.text.SimpleDateFormat
import com.alnovia.ai.edge.component.knowledgebase.IKnowledgeBase
import com.alnovia.ai.edge.component.knowledgebase.bean.DocumentInfo
import com.alnovia.ai.edge.component.knowledgebase.bean.KnowledgeBaseEntity
import com.alnovia.ai.edge.component.knowledgebase.constants.OperationStatus
import com.alnovia.ai.edge.component.knowledgebase.utils.KnowledgeBaseHelper
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter
import java.text.Format
import java.util.Locale

@SuppressLint("StaticFieldLeak")
object KnowledgeBaseImpl : IKnowledgeBase {
    const val TAG: String = "KnowledgeBaseImpl"

    override fun addDocumentToKnowledgeBase(
        text: String?,
        docTitle: String?,
        sourceUrl: String,
        docType: String?,
        lastModifiedTime: Long,
        kbName: String,
        documentSplitter: DocumentSplitter?
    ): Long {
        // The timestamp is rendered as yyyy-MM-dd HH:mm:ss in the default time zone only for this
        // log line; for example, 0 in a UTC zone prints 1970-01-01 00:00:00. A null text logs its
        // length as null rather than throwing.
        LogUtils.d(
            TAG, "###addDocumentToKnowledgeBase() for text start. docTitle = " + docTitle
                    + ", sourceUrl = " + sourceUrl + ", lastModifiedTime = " + lastModifiedTime
                    + ", lastModifiedTimeFormat = "
                    + SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.CHINESE
            ).format(lastModifiedTime) + ", kbName = " + kbName +
                    " text.length = " + text?.length
        )
        // The start time is taken right before the helper call, so the logged Cost-Time covers
        // only the add itself and not the date formatting above.
        val startOperationTime = System.currentTimeMillis()
        // The helper's Long return is passed back as is, and its meaning is defined by
        // KnowledgeBaseHelper rather than by this wrapper.
        val retCode = KnowledgeBaseHelper.addDocumentToKnowledgeBase(
            text, docTitle, sourceUrl, docType, lastModifiedTime,
            kbName, documentSplitter
        )
        LogUtils.d(
            "KnowledgeBaseHelper", "###addDocumentToKnowledgeBase() end. Cost-Time = "
                    + (System.currentTimeMillis() - startOperationTime) + " retCode = " + retCode
        )
        return retCode
    }

    override fun updateDocumentToKnowledgeBase(
        text: String?,
        docTitle: String?,
        sourceUrl: String,
        docType: String?,
        lastModifiedTime: Long,
        kbName: String,
        documentId: Long?,
        documentSplitter: DocumentSplitter?
    ): Int {
        // The date is formatted once up front and reused in the message; a fresh formatter is
        // built on each call, so no formatter instance is shared between calls.
        val str = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.CHINESE
        ).format(lastModifiedTime)
        LogUtils.d(
            TAG, "###updateDocumentToKnowledgeBase() for text start. docTitle = " + docTitle
                    + ", sourceUrl = " + sourceUrl + ", docType = " + docType
                    + ", lastModifiedTime = " + lastModifiedTime + ", lastModifiedTimeFormat = " + str
                    + ", kbName = " + kbName + ", documentId = " + documentId
                    + ", text.length = " + (text?.length)
        )
        val startOperationTime = System.currentTimeMillis()
        // documentId may be null and is forwarded unchanged along with the splitter.
        val retCode = KnowledgeBaseHelper.updateDocumentToKnowledgeBase(
            text, docTitle, sourceUrl, docType, lastModifiedTime,
            kbName, documentId, documentSplitter
        )
        LogUtils.d(
            TAG, "###updateDocumentToKnowledgeBase() end. Cost-Time = "
                    + (System.currentTimeMillis() - startOperationTime) + " retCode = " + retCode
        )
        return retCode
    }

    override fun createKnowledgeBase(kbName: String, description: String): Int {
        LogUtils.d(TAG, "createKnowledgeBase() name = $kbName, description = $description")
        return KnowledgeBaseHelper.createKnowledgeBase(kbName, description)
    }

    override fun queryKnowledgeBaseByName(kbName: String): KnowledgeBaseEntity? {
        LogUtils.d(TAG, "queryKnowledgeBaseByName() kbName = $kbName")
        return KnowledgeBaseHelper.queryKnowledgeBaseByName(kbName)
    }

    override fun queryAllKnowledgeBase(): List<KnowledgeBaseEntity> {
        LogUtils.d(TAG, "queryAllKnowledgeBase()")
        return KnowledgeBaseHelper.queryAllKnowledgeBase()
    }

    override fun queryAllDocuments(kbName: String): List<DocumentInfo> {
        LogUtils.d(TAG, "queryAllDocuments() kbName = $kbName")
        return KnowledgeBaseHelper.queryAllDocuments(kbName)
    }


    override fun queryDocument(docTitle: String): List<DocumentInfo> {
        LogUtils.d(TAG, "queryDocument() docTitle = $docTitle")
        return KnowledgeBaseHelper.queryDocument(docTitle)
    }

    override fun queryDocument(documentId: Long): DocumentInfo? {
        LogUtils.d(TAG, "queryDocument() documentId = $documentId")
        return KnowledgeBaseHelper.queryDocument(documentId)
    }

    override fun deleteKnowledgeBaseByName(kbName: String): Int {
        LogUtils.d(TAG, "deleteKnowledgeBaseByName() name = $kbName")
        return KnowledgeBaseHelper.deleteKnowledgeBaseByName(kbName)
    }

    /**
     * Fetches the list through queryAllKnowledgeBase, so that call logs too, then deletes each
     * base by name directly through the helper, skipping the per-name log of
     * deleteKnowledgeBaseByName. With no bases the loop does nothing and SUCCESS is returned. For
     * example, three bases whose deletions return SUCCESS, an error code E, then SUCCESS yield E.
     */
    override fun deleteAllKnowledgeBase(): Int {
        LogUtils.d(TAG, "deleteAllKnowledgeBase()")
        var retCode = OperationStatus.SUCCESS.code
        val allKnowledgeBase = queryAllKnowledgeBase()
        // Keeps the code of the last failed deletion, SUCCESS if none failed
        allKnowledgeBase.forEach {
            // A failure does not stop the loop, so later bases are still deleted.
            val deleteCode = KnowledgeBaseHelper.deleteKnowledgeBaseByName(it.name)
            if (deleteCode != OperationStatus.SUCCESS.code) {
                retCode = deleteCode
            }
        }
        return retCode
    }

    override fun deleteAllDocument(kbName: String): Int {
        LogUtils.d(TAG, "deleteAllDocument() kbName = $kbName")
        return KnowledgeBaseHelper.deleteAllDocument(kbName)
    }

    /**
     * docType is passed to the helper but left out of the log message.
     */
    override fun deleteDocument(kbName: String, docTitle: String, sourceUrl: String, docType: String?): Int {
        LogUtils.d(
            TAG, "deleteDocument() kbName = $kbName" +
                    " docTitle = $docTitle sourceUrl = $sourceUrl"
        )
        return KnowledgeBaseHelper.deleteDocument(kbName, docTitle, sourceUrl, docType)
    }

    override fun deleteDocument(documentId: Long): Int {
        LogUtils.d(
            TAG, "deleteDocument() documentId = " +
                    documentId
        )
        return KnowledgeBaseHelper.deleteDocument(documentId)
    }

    /**
     * maxSegmentSize is logged as num, and both it and minScore are passed to the helper
     * unchanged, which does the matching.
     */
    override fun searchFromKnowledgeBase(
        kbName: String,
        query: String,
        maxSegmentSize: Int,
        minScore: Float
    ): List<DocumentInfo> {
        // The timer starts before the log call, so Cost-Time here includes the logging, unlike in
        // the add and update paths.
        val startSearchTime = System.currentTimeMillis()
        LogUtils.d(
            TAG, "###searchFromKnowledgeBase()-start. kbName = " + kbName
                    + ", query = " + query + ", num = " + maxSegmentSize
                    + ", minScore = " + minScore + " "
        )
        val result =
            KnowledgeBaseHelper.searchFromKnowledgeBase(kbName, query, maxSegmentSize, minScore)
        LogUtils.d(
            TAG, "###searchFromKnowledgeBase()-end. result = " + result.size
                    + "  Cost-Time = " + (System.currentTimeMillis() - startSearchTime) + " ms"
        )
        return result
    }

    /**
     * Works like the overload above with a time window added: startTime and endTime are forwarded
     * to the helper as given and are formatted here only for the log.
     */
    override fun searchFromKnowledgeBase(
        kbName: String,
        query: String,
        maxSegmentSize: Int,
        minScore: Float,
        startTime: Long,
        endTime: Long
    ): List<DocumentInfo> {
        val startSearchTime = System.currentTimeMillis()
        // One formatter serves both bounds of the window, and Format.format accepts the Long
        // millis as a Number.
        val format: Format = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.CHINESE
        )
        LogUtils.d(
            TAG, "###searchFromKnowledgeBase()-start. kbName = " + kbName
                    + ", query = " + query + ", num = " + maxSegmentSize
                    + ", minScore = " + minScore + ", startTime = "
                    + startTime + ", startTimeFormat = "
                    + format.format(startTime)
                    + ", endTime = " + endTime + ", endTimeFormat = "
                    + format.format(endTime)
        )
        val result = KnowledgeBaseHelper.searchFromKnowledgeBase(
            kbName, query, maxSegmentSize,
            minScore, startTime, endTime
        )
        LogUtils.d(
            TAG, "###searchFromKnowledgeBase()-end. result = " + result.size
                    + "  Cost-Time = " + (System.currentTimeMillis() - startSearchTime) + " ms"
        )
        return result
    }

    /**
     * Not part of the interface; returns the helper's boolean result for the given Context, which
     * may be null.
     */
    fun init(context: Context?): Boolean {
        LogUtils.d(TAG, "initKnowledgeBase()")
        return KnowledgeBaseHelper.init(context)
    }

}
