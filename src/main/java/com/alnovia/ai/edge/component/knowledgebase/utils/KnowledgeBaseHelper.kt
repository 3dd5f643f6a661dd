/*
 * Manages on-device knowledge bases: named collections of text documents whose text is saved to
 * files, recorded as rows through the DAOs, split into segments and embedded into a vector index
 * file kept per knowledge base. init must run first; it fills the singleton's shared fields
 * (application context, text database, DB helper, index directory), and every other public method
 * reaches an isInitSuccess check before using them. Adding or updating a document derives a
 * deterministic file id from kbName, title, source and type, writes the text to a file, writes the
 * document row and, when text is present, feeds it through an ingestor that splits and embeds it.
 * Deletions go through removeDoc, which drops index entries and segment rows before document rows,
 * after which the text files are removed. Searches run an embedding retriever with optional
 * reranking and regroup the hits into documents with their matching segments.
 */
package com.alnovia.ai.edge.component.knowledgebase.utils

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.WorkerThread
import com.alnovia.ai.edge.component.data.splitter.TextSplitterHelper
import com.alnovia.ai.edge.component.data.textDb.textDbSqlite.KnowledgeBaseDbHelpler
import com.alnovia.ai.edge.component.data.textDb.textDbSqlite.TextDbSqlite
import com.alnovia.ai.edge.component.embedding.FlymeEmbeddingStore
import com.alnovia.ai.edge.component.embedding.TextDbEmbeddingStoreIngestor
import com.alnovia.ai.edge.component.knowledgebase.bean.DocumentEntity
import com.alnovia.ai.edge.component.knowledgebase.bean.DocumentInfo
import com.alnovia.ai.edge.component.knowledgebase.bean.KnowledgeBaseEntity
import com.alnovia.ai.edge.component.knowledgebase.bean.RetrievalContent
import com.alnovia.ai.edge.component.knowledgebase.bean.SegmentInfo
import com.alnovia.ai.edge.component.knowledgebase.constants.OperationStatus
import com.alnovia.ai.edge.component.knowledgebase.dao.DocumentDao
import com.alnovia.ai.edge.component.knowledgebase.dao.KnowledgeBaseDao
import com.alnovia.ai.edge.component.knowledgebase.dao.SegmentDao
import com.alnovia.ai.edge.component.model.ModelManager
import com.alnovia.ai.edge.component.retriever.EmbeddingRerankingUsearchRetriever
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.langchain4j.core.data.document.Document
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter
import com.alnovia.ai.edge.langchain4j.core.data.document.Metadata
import com.alnovia.ai.edge.langchain4j.core.rag.content.Content
import com.alnovia.ai.edge.langchain4j.core.rag.query.Query
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Objects
import java.util.UUID
import java.util.stream.Collectors

/**
 * The object keeps a Context in a field that lives as long as the process; init stores the
 * application context there rather than the one passed in.
 */
@SuppressLint("StaticFieldLeak")
object KnowledgeBaseHelper {
    const val TAG = "KnowledgeBaseHelper"
    /**
     * Set true only as the last step of init; together with a non-null mContext it makes up
     * isInitSuccess.
     */
    private var inited = false
    /**
     * Holds the application context from the first successful init; every DAO lookup below
     * dereferences it with !!.
     */
    internal var mContext: Context? = null
    /**
     * One text database instance shared by the ingestor in add and update and by the retriever in
     * search, so segment text written at ingestion is what search reads back.
     */
    private var textDb: TextDbSqlite? = null
    private var dbHelper: KnowledgeBaseDbHelpler? = null
    /**
     * Absolute path of retriever/embeddingStore/ under the app's external files directory, where
     * each knowledge base keeps its own index file; assigned once by init.
     */
    private var embeddingStoreDir: String? = null
    /**
     * Default splitting settings, used only when a caller passes no splitter; TextSplitterHelper
     * receives them in the order overlap, size, 0, threshold.
     */
    private const val CHUNK_SIZE = 512
    private const val CHUNK_OVERLAP = 0
    private const val THRESHOLD_PERCENT: Double = 0.0
    const val dirName: String = "retriever/"
    /**
     * Name of a knowledge base's index file, with its id filled in for %s; an id of "kb1" gives
     * index_kb1.raw.
     */
    const val usearchIndexNameFormat = "index_%s.raw"

    /**
     * KnowledgeBase数据初始化，第一次使用时调用。
     * @param context 上下文
     * @return 初始化结果
     */
    @WorkerThread
    fun init(context: Context?): Boolean {
        LogUtils.d(
            TAG,
            "init: start."
        )
        // Repeated calls return true without rebinding anything, so the context from the first
        // successful call stays in use even if a different one is passed later.
        if (inited) {
            return true
        }
        // A null context leaves mContext null; the first init then cannot reach inited = true,
        // because the directory step dereferences mContext with !!.
        mContext = context?.applicationContext
        // Each resource is built only while still null, so a retry after a failed init reuses
        // whatever an earlier attempt already created.
        if (dbHelper == null) {
            dbHelper = KnowledgeBaseDbHelpler.getInstance(mContext)
        }
        if (textDb == null) {
            textDb = TextDbSqlite(mContext)
        }
        if (embeddingStoreDir == null) {
            // mkdirs creates the whole retriever/embeddingStore/ chain when missing and does
            // nothing when it already exists.
            val embeddingStoreDirFile = File(mContext!!.getExternalFilesDir(null), dirName + "embeddingStore/")
            embeddingStoreDirFile.mkdirs()
            embeddingStoreDir = embeddingStoreDirFile.absolutePath
        }
        // Set last, so an exception anywhere above leaves the object uninitialised and the next
        // init call tries again.
        inited = true
        LogUtils.d(
            TAG,
            "initKnowledgeBase: complete."
        )
        return true
    }

    /**
     * 将一篇文档加入指定知识库。
     * @param document 文档内容
     * @param docTitle 文档名称
     * @param sourceUrl 文档路径
     * @param docType 文档类型
     * @param lastModifiedTime 文档最后修改时间
     * @param kbName 知识库名称
     * @param splitter 文档分割方法
     * @return 插入后的文档db主键ID
     */
    @WorkerThread
    fun addDocumentToKnowledgeBase(
        document: String?,
        docTitle: String?,
        sourceUrl: String?,
        docType: String?,
        lastModifiedTime: Long?,
        kbName: String?,
        splitter: DocumentSplitter?
    ): Long {
        // Not being initialised returns ERROR as a Long, while bad input, a missing knowledge base
        // or a duplicate document all return DATA_NOT_EXIST at the end.
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "addDocumentToKnowledgeBase: KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return OperationStatus.ERROR.code.toLong()
        }
        var errorMsg = ""
        // The checks run in order and only the first failure is recorded in errorMsg; either the
        // text or the title may be empty, but not both.
        if (kbName.isNullOrEmpty()) {
            errorMsg = "addDocumentToKnowledgeBase: kbName cannot be empty"
        } else if (document.isNullOrEmpty() && docTitle.isNullOrEmpty()) {
            errorMsg = "addDocumentToKnowledgeBase: document and docTitle, cannot be empty at the same time."
        } else if (sourceUrl.isNullOrEmpty()) {
            errorMsg = "addDocumentToKnowledgeBase: sourceUrl cannot be empty"
        } else {
            //first: search knowledgeBase
            val knowledgeBaseId = KnowledgeBaseDao.getInstance(mContext!!).queryKbIdByName(kbName)
            // The name must resolve to an id and that id must also match a stored knowledge base
            // row before anything is written.
            if (knowledgeBaseId.isNullOrEmpty() ||
                KnowledgeBaseDao.getInstance(mContext!!)
                    .queryKnowledgeBaseById(knowledgeBaseId).isEmpty()
            ) {
                errorMsg = "addDocumentToKnowledgeBase: knowledgeBaseId = " + knowledgeBaseId +
                        "，kbName = " + kbName + " is not exist."
            } else {
                // The same kbName, title, sourceUrl and docType always give the same file id, so
                // adding a document a second time with those four values finds the existing row
                // and is rejected.
                val fileId = generateFileId(kbName, docTitle, sourceUrl, docType)
                //next: search document
                val existDocumentList =
                    DocumentDao.getInstance(mContext!!).queryDocumentByFileId(fileId)
                if (existDocumentList.isEmpty()) {
                    //second: insert database
                    val documentSourceUrl = saveDocumentToFile(fileId, document)
                    if (documentSourceUrl.isEmpty()) {
                        LogUtils.e(TAG, "addDocumentToKnowledgeBase: saving document file failed.")
                        return OperationStatus.ERROR.code.toLong()
                    }
                    // The row keeps both the caller's sourceUrl and the path of the saved copy,
                    // plus the file id that later lookups and file removal depend on.
                    val insertDocId = DocumentDao.getInstance(mContext!!)
                        .insertDocument(
                            docTitle,
                            sourceUrl,
                            docType,
                            lastModifiedTime,
                            knowledgeBaseId,
                            documentSourceUrl,
                            fileId
                        )
                    // Only non-empty text is ingested; a title-only document gets its row and an
                    // empty file but no segments, and its id is still returned.
                    if (!document.isNullOrEmpty()) {
                        // These metadata entries go with the document into ingestion: docId ties
                        // its segments to the new row, and embeddingStorePath is the same file
                        // getEmbeddingStore opens for this knowledge base.
                        val metadataMap = HashMap<String, String>()
                        metadataMap["docId"] = insertDocId.toString()
                        metadataMap["knowledgeBaseId"] = knowledgeBaseId
                        metadataMap["embeddingStorePath"] =
                            getEmbeddingStorePath(knowledgeBaseId)
                        val documentMetadata = Metadata.from(metadataMap)

                        // A caller-supplied splitter is used as is; otherwise a default one is
                        // built with chunk size 512 and overlap 0.
                        var setDocumentSplitter: DocumentSplitter? = splitter
                        if (splitter == null) {
                            setDocumentSplitter = TextSplitterHelper.getDocumentSplitter(
                                CHUNK_OVERLAP,
                                CHUNK_SIZE, 0, THRESHOLD_PERCENT
                            )
                        }

                        // The ingestor embeds with the model manager's embedding model and writes
                        // through the shared textDb.
                        val embeddingStoreIngestor = TextDbEmbeddingStoreIngestor
                            .builder()
                            .documentSplitter(setDocumentSplitter)
                            .embeddingModel(ModelManager.instance.embeddingModel)
                            .textDb(textDb)
                            .build()
                        embeddingStoreIngestor?.ingest(Document.from(document, documentMetadata))
                    }else{
                        LogUtils.e(
                            TAG,
                            "addDocumentToKnowledgeBase: document is empty, no injection required."
                        )
                    }
                    // The DAO's new row id is returned whether or not any text was ingested.
                    return insertDocId
                } else {
                    // A duplicate falls through to the same DATA_NOT_EXIST return as the
                    // validation failures.
                    errorMsg = "addDocumentToKnowledgeBase: docList = $existDocumentList" +
                            "，docTitle = " + docTitle + " already exist."
                }
            }
        }
        LogUtils.e(TAG, errorMsg)
        return OperationStatus.DATA_NOT_EXIST.code.toLong()
    }

    /**
     * 删除指定知识库的文档。
     * @param kbName 知识库名称
     * @param docTitle 文档名称
     * @param sourceUrl 文档路径
     * @param docType 文档类型
     */
    @WorkerThread
    fun deleteDocument(
        kbName: String?, docTitle: String?, sourceUrl: String?, docType: String?
    ): Int {
        // Same initialisation guard as the other entry points; the two checks below return
        // DATA_NOT_EXIST rather than ERROR.
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "deleteDocument: KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return OperationStatus.ERROR.code
        }
        // 参数校验
        if (kbName.isNullOrEmpty()) {
            LogUtils.e(TAG, "deleteDocument: kbName cannot be empty.")
            return OperationStatus.DATA_NOT_EXIST.code
        }
        if (sourceUrl.isNullOrEmpty()) {
            LogUtils.e(TAG, "deleteDocument: sourceUrl cannot be empty.")
            return OperationStatus.DATA_NOT_EXIST.code
        }
        //delete
        val fileId = generateFileId(kbName, docTitle, sourceUrl, docType)
        var docList: List<DocumentEntity> =
            DocumentDao.getInstance(mContext!!).queryDocumentByFileId(fileId)
        if (docList.isEmpty()) {
            return OperationStatus.DATA_NOT_EXIST.code
        }
        // The knowledge base id is looked up again by name; a null result sends removeDoc down its
        // null branch, which deletes segment and document rows but leaves the index file
        // untouched.
        removeDoc(docList, KnowledgeBaseDao.getInstance(mContext!!).queryKbIdByName(kbName))
        // Files are removed after the rows, by the file id each entity holds.
        for (documentEntity in docList) {
            // The eighth component is the stored file id; the destructured docTitle shadows the
            // parameter, so the log shows the title stored in the row.
            val (_, docTitle, _, _, _, _, _, documentFileId) = documentEntity
            removeDocumentFile(documentFileId)
            val msg = "deleteDocument: remove docTitle: $docTitle"
            LogUtils.i(TAG, msg)
        }
        return OperationStatus.SUCCESS.code
    }

    /**
     * 删除指定知识库的文档。
     * @param documentId 文档ID
     */
    @WorkerThread
    fun deleteDocument(documentId: Long): Int {
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "deleteDocument(documentId = $documentId): KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return OperationStatus.ERROR.code
        }
        //delete
        var docList: List<DocumentEntity> =
            DocumentDao.getInstance(mContext!!).queryDocumentByDocId(documentId)
        //数据库没有该docId
        if (docList.isEmpty()) {
            LogUtils.i(TAG, "deleteDocument: documentId is not exist.")
            return OperationStatus.DATA_NOT_EXIST.code
        }
        // The knowledge base id comes from the row itself, so index entries are removed from the
        // index file that document was added to.
        removeDoc(docList, docList[0].knowledgeBaseId)
        for (documentEntity in docList) {
            // Component eight is the file id used by getDocumentPath to locate the saved text.
            val (_, docTitle, _, _, _, _, _, fileId) = documentEntity
            removeDocumentFile(fileId)
            val msg = "deleteDocument: remove docTitle: $docTitle"
            LogUtils.i(TAG, msg)
        }
        return OperationStatus.SUCCESS.code
    }

    /**
     * 删除指定知识库的所有文档。
     * @param kbName 知识库名称
     */
    @WorkerThread
    fun deleteAllDocument(kbName: String?): Int {
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "deleteAllDocument(kbName = $kbName): KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return OperationStatus.ERROR.code
        }
        // 参数校验
        if (kbName.isNullOrEmpty()) {
            LogUtils.e(TAG, "deleteAllDocument: kbName cannot be empty.")
            return OperationStatus.DATA_NOT_EXIST.code
        }
        //search knowledgeBaseId
        val knowledgeBaseId = KnowledgeBaseDao.getInstance(mContext!!).queryKbIdByName(kbName)
        // Only a non-empty id is required here; unlike add and update, no second lookup of the
        // knowledge base row by id is made.
        if (knowledgeBaseId.isNullOrEmpty()) {
            LogUtils.e(TAG, "deleteAllDocument: knowledgeBaseId is not exist.")
            return OperationStatus.DATA_NOT_EXIST.code
        }
        val docList = DocumentDao.getInstance(mContext!!).queryDocumentByKbId(knowledgeBaseId)
        // A knowledge base that exists but has no documents is reported as DATA_NOT_EXIST, not
        // SUCCESS.
        if (docList.isEmpty()) {
            LogUtils.e(TAG, "deleteAllDocument: docList is not exist.")
            return OperationStatus.DATA_NOT_EXIST.code
        }
        // 清除db中docId对应的所有文档信息
        removeDoc(docList, knowledgeBaseId)
        // Each document's text file is deleted after all rows are gone; a file already missing is
        // skipped.
        for (documentEntity in docList) {
            val (_, docTitle, _, _, _, _, _, fileId) = documentEntity
            removeDocumentFile(fileId)
            val msg = "deleteAllDocument: remove doc: $docTitle"
            LogUtils.i(TAG, msg)
        }
        return OperationStatus.SUCCESS.code
    }

    /**
     * 创建一个知识库。
     * @param name 知识库名称
     * @param description 知识库的描述
     */
    fun createKnowledgeBase(name: String?, description: String?): Int {
        // Same initialisation guard as the methods marked WorkerThread, although this one carries
        // no such annotation.
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "createKnowledgeBase: KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return OperationStatus.ERROR.code
        }
        // An empty name is logged at debug level, unlike the error-level logging used for the same
        // check elsewhere.
        if (name.isNullOrEmpty()) {
            LogUtils.d(TAG, "createKnowledgeBase: kbName cannot be empty.")
            return OperationStatus.DATA_NOT_EXIST.code
        }

        // An existing knowledge base with this name is updated instead of a new one being
        // inserted, so the name acts as the key for create-or-update.
        val knowledgeBaseEntities =
            KnowledgeBaseDao.getInstance(mContext!!).queryKnowledgeBaseByName(name)
        //update
        for (knowledgeBaseEntity in knowledgeBaseEntities) {
            // The first component of the entity is its knowledge base id.
            val (kbId) = knowledgeBaseEntity
            val updateRowNum = KnowledgeBaseDao.getInstance(mContext!!)
                .updateKnowledgeBase(
                    kbId,
                    name,
                    description
                )
            // The return inside the loop means only the first entity with this name is updated; a
            // count above 1 maps to SUCCESS, otherwise the raw count comes back, so one updated
            // row returns 1 and none returns 0.
            return if (updateRowNum > 1) OperationStatus.SUCCESS.code else updateRowNum
        }

        //insert
        val insertRowNum = KnowledgeBaseDao.getInstance(mContext!!)
            .createKnowledgeBase(
                randomUUID(),
                name,
                description
            )
        // A new knowledge base gets a random UUID as its id; the row count is mapped to a status
        // exactly as in the update branch.
        return if (insertRowNum > 1) OperationStatus.SUCCESS.code else insertRowNum
    }

    /**
     * 删除指定知识库。
     * @param kbName 知识库名称
     */
    @WorkerThread
    fun deleteKnowledgeBaseByName(kbName: String?): Int {
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "deleteKnowledgeBaseByName: KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return OperationStatus.ERROR.code
        }
        // 参数校验
        if (kbName.isNullOrEmpty()) {
            LogUtils.e(TAG, "deleteKnowledgeBaseByName: kbName cannot be empty.")
            return OperationStatus.DATA_NOT_EXIST.code
        }
        //search knowledgeBaseId
        val knowledgeBaseId = KnowledgeBaseDao.getInstance(mContext!!).queryKbIdByName(kbName)
        // An unknown name stops here, before any document or file is touched.
        if (knowledgeBaseId.isNullOrEmpty()) {
            LogUtils.e(TAG, "deleteKnowledgeBaseByName: kbId is not exist")
            return OperationStatus.DATA_NOT_EXIST.code
        }
        val docList = DocumentDao.getInstance(mContext!!).queryDocumentByKbId(knowledgeBaseId)
        // Documents are removed with a null knowledge base id, so removeDoc skips removing index
        // entries and rewriting the index, since the whole index file is deleted below.
        if (!docList.isEmpty()) {
            // 清除db中docId对应的所有文档信息
            removeDoc(docList, null)
            for (documentEntity in docList) {
                removeDocumentFile(documentEntity.fileId)
            }
        }
        //delete db knowledgeBase
        val deleteRowNum = KnowledgeBaseDao.getInstance(mContext!!)
            .deleteKnowledgeBaseById(knowledgeBaseId)
        // The DAO's count of deleted knowledge base rows is only logged; the method still returns
        // SUCCESS.
        LogUtils.i(TAG, "deleteKnowledgeBaseByName: delete rows $deleteRowNum")
        //delete EmbeddingStore
        val embeddingStoreFile = File(getEmbeddingStorePath(knowledgeBaseId))
        // The index file is removed only if it exists, so a knowledge base that never had text
        // ingested deletes cleanly.
        if (embeddingStoreFile.exists()) {
            embeddingStoreFile.delete()
        }
        return OperationStatus.SUCCESS.code
    }

    /**
     * 查询指定知识库中的文档。
     * @param kbName 知识库名称
     * @return 文档列表
     */
    @WorkerThread
    fun queryAllDocuments(kbName: String): List<DocumentInfo> {
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "queryAllDocuments(kbName = $kbName): KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return ArrayList()
        }
        val kbId = KnowledgeBaseDao.getInstance(mContext!!).queryKbIdByName(kbName)
        // An unknown name yields an empty list, the same result as a knowledge base with no
        // documents.
        if (!kbId.isNullOrEmpty()) {
            val data: List<DocumentEntity> =
                DocumentDao.getInstance(mContext!!).queryDocumentByKbId(kbId)
            // The segment list is null because a plain listing carries no search hits.
            return data.stream().map { documentEntity: DocumentEntity ->
                DocumentInfo(
                    kbName,
                    documentEntity.documentId,
                    documentEntity.docTitle,
                    documentEntity.sourceUrl,
                    documentEntity.docType,
                    documentEntity.lastModifiedTime,
                    null
                )
            }.collect(Collectors.toList())
        }
        return ArrayList()
    }

    /**
     * Matches the title across every knowledge base; each result's knowledge base name is looked
     * up per entity, and the !! throws if that lookup returns null.
     */
    @WorkerThread
    fun queryDocument(docTitle: String): List<DocumentInfo> {
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "queryDocument(docTitle = $docTitle): KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return ArrayList()
        }
        val documentEntities = DocumentDao.getInstance(mContext!!)
            .queryDocumentByDocTitle(docTitle)
        if (!documentEntities.isEmpty()) {
            return documentEntities.stream().map { documentEntity: DocumentEntity ->
                DocumentInfo(
                    KnowledgeBaseDao.getInstance(mContext!!)
                        .queryKbNameById(documentEntity.knowledgeBaseId)!!,
                    documentEntity.documentId,
                    documentEntity.docTitle,
                    documentEntity.sourceUrl,
                    documentEntity.docType,
                    documentEntity.lastModifiedTime,
                    null
                )
            }.collect(Collectors.toList())
        }
        return ArrayList()
    }

    /**
     * Returns only the first row found for the id, or null when the object is uninitialised or the
     * id is unknown.
     */
    @WorkerThread
    fun queryDocument(documentId: Long): DocumentInfo? {
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "queryDocument(documentId = $documentId): KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return null
        }
        val documentEntities = DocumentDao.getInstance(mContext!!)
            .queryDocumentByDocId(documentId)
        if (!documentEntities.isEmpty()) {
            val documentEntity = documentEntities[0]
            return DocumentInfo(
                KnowledgeBaseDao
                    .getInstance(mContext!!).queryKbNameById(documentEntity.knowledgeBaseId)!!,
                documentEntity.documentId,
                documentEntity.docTitle,
                documentEntity.sourceUrl,
                documentEntity.docType,
                documentEntity.lastModifiedTime,
                null
            )
        }
        return null
    }

    /**
     * 查询所有知识库。
     * @return 知识库列表
     */
    @WorkerThread
    fun queryAllKnowledgeBase(): List<KnowledgeBaseEntity> {
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "queryAllKnowledgeBase: KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return ArrayList()
        }
        // Returns the DAO's list unchanged once the initialisation check passes.
        return KnowledgeBaseDao.getInstance(mContext!!).queryAllKnowledgeBase()
    }


    /**
     * 查询指定名称知识库。
     * @return 单个知识库
     */
    @WorkerThread
    fun queryKnowledgeBaseByName(kbName: String?): KnowledgeBaseEntity? {
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "queryKnowledgeBaseByName: KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return null
        }
        val knowledgeBaseDao = KnowledgeBaseDao.getInstance(mContext!!)
        // A null name throws at the !! despite the nullable parameter; when several rows share the
        // name, the first is returned.
        val knowledgeBaseEntities = knowledgeBaseDao.queryKnowledgeBaseByName(kbName!!)
        if (!knowledgeBaseEntities.isEmpty()) {
            return knowledgeBaseEntities[0]
        }
        return null
    }


    /**
     * Passes 0 for both time bounds, which turns off the time filter in the full overload.
     */
    @WorkerThread
    fun searchFromKnowledgeBase(
        kbName: String,
        query: String,
        num: Int,
        minScore: Float
    ): List<DocumentInfo> {
        return searchFromKnowledgeBase(kbName, query, num, minScore, 0, 0)
    }

    /**
     * 检索知识库。
     * @param query 搜索词
     * @param num 最大返回量
     * @param minScore 最小返回分数
     * @param kbName 知识库名称
     * @return 查询的结果
     */
    @WorkerThread
    fun searchFromKnowledgeBase(
        kbName: String,
        query: String,
        num: Int,
        minScore: Float,
        startTime: Long,
        endTime: Long
    ): List<DocumentInfo> {
        // The query is checked before initialisation, so an empty query logs this error even when
        // the object is not initialised.
        if (query.isEmpty()) {
            LogUtils.e(TAG, "searchFromKnowledgeBase: query should not be empty.")
            return ArrayList()
        }
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "searchFromKnowledgeBase: KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return ArrayList()
        }
        // The id picks which knowledge base's index file the retriever searches.
        val kbId = KnowledgeBaseDao
            .getInstance(mContext!!).queryKbIdByName(kbName)
        val documentInfoList: MutableList<DocumentInfo> = ArrayList()
        // The reranker model is fetched only for a positive minScore; with 0 or below the
        // retriever gets null and minScore is still passed to it as the threshold.
        val rerankerModel = if (minScore > 0) {
            ModelManager.instance.rerankerModel
        } else {
            null
        }
        // num caps how many segments come back, and textDb lets the retriever resolve the segment
        // text for each match.
        val contentRetriever = EmbeddingRerankingUsearchRetriever.from(
            getEmbeddingStore(kbId),
            ModelManager.instance.embeddingModel,
            num,
            minScore.toDouble(),
            rerankerModel,
            textDb
        )
        var segments: List<Content> = ArrayList()
        // Any exception during retrieval is logged and the search continues with the empty list,
        // so callers get an empty result instead of an exception.
        try {
            segments = contentRetriever.retrieve(Query(query))
        } catch (e: Exception) {
            LogUtils.e(
                TAG, "retrieve() catch_Exception", e
            )
        }
        LogUtils.d(
            TAG,
            "searchFromKnowledgeBase: EmbeddingRerankingUsearchRetriever.retrieve(); " +
                    "result : List<Content>.size = " + segments.size +
                    " query: " + query + " "
        )
        //Content -> DocumentInfo
        segments?.stream()?.map { content: Content -> content.textSegment().metadata("documentId") }
            ?.distinct()
            ?.map { docId: String ->
                //查询docId
                LogUtils.d(
                    TAG,
                    "searchFromKnowledgeBase: segments.stream().distinct(); docId = $docId"
                )
                // Document ids come from each segment's documentId metadata; distinct keeps
                // encounter order, so documents appear in the order of their first segment in the
                // retriever's results.
                val documentEntityList =
                    DocumentDao.getInstance(mContext!!).queryDocumentByDocId(docId.toLong())
                if (documentEntityList.isEmpty()) {
                    // A segment whose id has no row maps to null, which the nonNull filter that
                    // follows drops.
                    return@map null
                }
                documentEntityList[0]
            }?.filter { obj: DocumentEntity? -> Objects.nonNull(obj) }?.filter { documentEntity: DocumentEntity? ->
                if (startTime != 0L && endTime != 0L) {
                    // Filtering applies only when both bounds are non-zero and is inclusive; with
                    // start 100 and end 200 a lastModifiedTime of 100 or 200 is kept and 201 is
                    // dropped, while setting just one bound disables it.
                    val isTimeMatch =
                        documentEntity!!.lastModifiedTime in startTime..endTime
                    LogUtils.d(
                        TAG,
                        "searchFromKnowledgeBase: filter(); isTimeMatch = $isTimeMatch, documentEntity = $documentEntity"
                    )
                    return@filter isTimeMatch
                } else {
                    return@filter true
                }
            }?.map { documentEntity: DocumentEntity? ->
                val segmentInfos: MutableList<SegmentInfo> = ArrayList()
                // All segments are scanned again for each document, so a document's SegmentInfo
                // list keeps the retriever's order of its matches.
                for (content in segments) {
                    val docId = content.textSegment().metadata("documentId").toLong()
                    if (docId == documentEntity!!.documentId) {
                        // Only RetrievalContent carries a score; any other Content is recorded
                        // with 0.0.
                        val score: Double = if (content is RetrievalContent) {
                            content.score
                        } else {
                            0.0
                        }
                        val segmentText = content.textSegment().text()
                        segmentInfos.add(SegmentInfo(segmentText, score))
                    }
                }
                // The returned DocumentInfo uses the kbName passed in, not a name read back from
                // the database.
                DocumentInfo(
                    kbName,
                    documentEntity!!.documentId,
                    documentEntity.docTitle,
                    documentEntity.sourceUrl,
                    documentEntity.docType,
                    documentEntity.lastModifiedTime,
                    segmentInfos
                )
            }?.collect(Collectors.toList())?.let {
                // The let block runs only when the stream chain produced a list, so
                // documentInfoList stays empty otherwise.
                documentInfoList.addAll(
                    it
                )
            }
        LogUtils.d(
            TAG,
            "searchFromKnowledgeBase: result : List<DocumentInfo>.size = " + documentInfoList.size + " List<DocumentInfo> = " + documentInfoList
        )
        return documentInfoList
    }

    /**
     * For id "abc" this gives <external files>/retriever/embeddingStore/index_abc.raw; a null id
     * is formatted as the text "null".
     */
    private fun getEmbeddingStorePath(knowledgeBaseId: String?): String {
        val fileName = String.format(usearchIndexNameFormat, knowledgeBaseId)
        val file = File(embeddingStoreDir, fileName)
        return file.absolutePath
    }

    private fun randomUUID(): String {
        return UUID.randomUUID().toString()
    }

    private fun generateFileId(
        knowledgeName: String, title: String?, sourceUrl: String, docType: String?
    ): String {
        // The parts are joined without separators and null title or type become empty, so "kb",
        // null, "/a.txt", "txt" give the input "kb/a.txttxt".
        val contentInfo = knowledgeName + (title ?: "") + sourceUrl + (docType ?: "")
        return generateUUIDFrom(contentInfo)
    }

    private fun generateUUIDFrom(input: String): String {
        // The SHA-256 digest is turned into 64 lowercase hex characters, and the UTF-8 bytes of
        // that text are hashed again by nameUUIDFromBytes into an MD5-based version 3 UUID of 36
        // characters.
        val digest = getSha256Instance()
        val hash = digest.digest(input.toByteArray(StandardCharsets.UTF_8))
        val hexString = StringBuilder()
        for (b in hash) {
            // Java's formatter adds 256 to a negative Byte for %x, so every byte yields exactly
            // two characters, for example -1 gives "ff".
            hexString.append(String.format("%02x", b))
        }
        // 使用字节数组重新计算哈希值
        val hashBytes = hexString.toString().toByteArray(StandardCharsets.UTF_8)
        val uuid = UUID.nameUUIDFromBytes(hashBytes)
        return uuid.toString()
    }

    private fun getDocumentPath(fileId: String): File {
        // The documents directory is created on every call, so saving works even if the folder was
        // deleted in between.
        val documentsDir = File(mContext!!.getExternalFilesDir(null), dirName + "kb_documents/")
        documentsDir.mkdirs()
        var fileIdCopy = fileId
        // ".txt" is appended unless already present; ids from generateFileId are UUID strings, so
        // "1234-…" becomes "1234-….txt".
        if (!fileId.endsWith(".txt")) {
            fileIdCopy += ".txt"
        }
        return File(documentsDir, fileIdCopy)
    }

    /**
     * 更新文档，一次只能更新一个文档。
     * @param document 文档内容
     * @param documentId 文档ID
     * @param docTitle 文档名称
     * @param sourceUrl 文档路径
     * @param docType 文档类型
     * @param lastModifiedTime 文档最后修改时间
     * @param kbName 知识库名称
     * @param splitter 文档分割方法
     */
    @WorkerThread
    fun updateDocumentToKnowledgeBase(
        document: String?,
        docTitle: String?,
        sourceUrl: String?,
        docType: String?,
        lastModifiedTime: Long?,
        kbName: String?,
        documentId: Long?,
        splitter: DocumentSplitter?
    ): Int {
        // Uses the same validation order and return codes as add, except that the final success
        // value is the DAO's updated row count.
        if (!isInitSuccess) {
            LogUtils.e(
                TAG,
                "updateDocumentToKnowledgeBase: KnowledgeBase is not initialized. mContext = $mContext, inited = $inited"
            )
            return OperationStatus.ERROR.code
        }
        var errorMsg = ""
        if (kbName.isNullOrEmpty()) {
            errorMsg = "updateDocumentToKnowledgeBase: kbName cannot be empty"
        } else if (document.isNullOrEmpty() && docTitle.isNullOrEmpty()) {
            errorMsg = "updateDocumentToKnowledgeBase: document and docTitle, cannot be empty at the same time."
        } else if (sourceUrl.isNullOrEmpty()) {
            errorMsg = "updateDocumentToKnowledgeBase: sourceUrl cannot be empty"
        } else {
            //search knowledgeBaseId
            val knowledgeBaseId = KnowledgeBaseDao.getInstance(mContext!!).queryKbIdByName(kbName)
            if (knowledgeBaseId.isNullOrEmpty() ||
                KnowledgeBaseDao.getInstance(mContext!!)
                    .queryKnowledgeBaseById(knowledgeBaseId).isEmpty()
            ) {
                errorMsg = "updateDocumentToKnowledgeBase: knowledgeBaseId = " + knowledgeBaseId +
                        "，kbName = " + kbName + " is not exist."
            } else {
                // The file id is computed from the new values; when documentId is given, the row
                // is found by id, so title, source or type can change.
                val fileId = generateFileId(kbName, docTitle, sourceUrl, docType)
                //search document
                var existDocumentList: List<DocumentEntity> = if (documentId == null) {
                    DocumentDao.getInstance(mContext!!).queryDocumentByFileId(fileId)
                } else {
                    DocumentDao.getInstance(mContext!!)
                        .queryDocumentByDocId(documentId)
                }
                // With no matching row nothing is changed; the method logs and returns
                // DATA_NOT_EXIST.
                if (existDocumentList.isEmpty()) {
                    errorMsg = "updateDocumentToKnowledgeBase: kbName = " + kbName +
                            ", docTitle = " + docTitle +
                            ", documentId = " + documentId + " is not exist."
                } else {
                    //delete embedding
                    removeEmbedding(existDocumentList, knowledgeBaseId)

                    //save document file
                    val documentSourceUrl = saveDocumentToFile(
                        fileId,
                        document
                    )
                    // By this point the old segments are already gone from the index and the
                    // segment table; the document row is still the old one.
                    if (documentSourceUrl.isEmpty()) {
                        LogUtils.e(TAG, "updateDocumentToKnowledgeBase: saving document file failed.")
                        return OperationStatus.ERROR.code
                    }

                    //update database
                    val updateRowNum = DocumentDao.getInstance(mContext!!)
                        .updateDocument(
                            docTitle,
                            sourceUrl,
                            docType,
                            lastModifiedTime,
                            knowledgeBaseId,
                            documentSourceUrl,
                            fileId,
                            documentId
                        )
                    // As in add, only non-empty text is split and embedded again; with empty text
                    // the row is updated but left without segments.
                    if (!document.isNullOrEmpty()) {
                        val metadataMap = HashMap<String, String>()
                        // New segments are tagged with the caller's documentId, or with the first
                        // found row's id when none was given.
                        metadataMap["docId"] = documentId?.toString() ?: existDocumentList[0].documentId.toString()
                        metadataMap["knowledgeBaseId"] = knowledgeBaseId
                        metadataMap["embeddingStorePath"] =
                            getEmbeddingStorePath(knowledgeBaseId)
                        val documentMetadata = Metadata.from(metadataMap)

                        var setDocumentSplitter: DocumentSplitter? = splitter
                        if (splitter == null) {
                            setDocumentSplitter = TextSplitterHelper.getDocumentSplitter(
                                CHUNK_OVERLAP,
                                CHUNK_SIZE, 0, THRESHOLD_PERCENT
                            )
                        }
                        val embeddingStoreIngestor = TextDbEmbeddingStoreIngestor
                            .builder()
                            .documentSplitter(setDocumentSplitter)
                            .embeddingModel(ModelManager.instance.embeddingModel)
                            .textDb(textDb)
                            .build()
                        // The ingestor is used only when build returned one; otherwise the row
                        // update stands without new segments.
                        if (embeddingStoreIngestor != null) {
                            embeddingStoreIngestor!!.ingest(Document.from(document, documentMetadata))
                        }
                    }else{
                        LogUtils.e(
                            TAG,
                            "updateDocumentToKnowledgeBase: document is empty, no injection required."
                        )
                    }
                    // Returns the DAO's row count, not an OperationStatus code, so 1 means one row
                    // was updated.
                    return updateRowNum
                }
            }
        }
        LogUtils.e(TAG, errorMsg)
        // Reached by every validation failure and by a missing knowledge base or document.
        return OperationStatus.DATA_NOT_EXIST.code
    }

    /**
     * The NoSuchAlgorithmException from getInstance is rethrown wrapped in
     * IllegalArgumentException.
     */
    private fun getSha256Instance(): MessageDigest {
        var digest: MessageDigest
        try {
            digest = MessageDigest.getInstance("SHA-256")
        } catch (e: NoSuchAlgorithmException) {
            throw IllegalArgumentException(e)
        }
        return digest
    }

    /**
     * Works like removeDoc, but keeps the document rows so update can rewrite the same row
     * afterwards.
     */
    private fun removeEmbedding(
        docList: List<DocumentEntity>, knowledgeBaseId: String?
    ) {
        LogUtils.i(TAG, "removeEmbedding(). list = $docList, kbId = $knowledgeBaseId")
        val segmentIdList: MutableList<Long> = ArrayList()
        // With a null knowledge base id only segment rows are deleted; no index file is opened.
        if (knowledgeBaseId == null) {
            for (documentEntity in docList) {
                segmentIdList.addAll(
                    SegmentDao.getInstance(mContext!!).getSegmentIdByDocIds(
                        documentEntity.documentId
                    )
                )
            }
        } else {
            val embeddingStore = getEmbeddingStore(knowledgeBaseId)
            for (documentEntity in docList) {
                segmentIdList.addAll(
                    SegmentDao.getInstance(mContext!!).getSegmentIdByDocIds(
                        documentEntity.documentId
                    )
                )
                // The loop goes over every id gathered so far, so ids from earlier documents in
                // the list are passed to remove again on later passes.
                for (id in segmentIdList) {
                    embeddingStore.remove(id)
                }
            }
            // The index is written back to its file once, after all removals.
            embeddingStore.serializeToFile()
        }
        SegmentDao.getInstance(mContext!!).deleteSegment(segmentIdList)
    }

    /**
     * Opens the index by file path, so one knowledge base id always resolves to the same index
     * file.
     */
    private fun getEmbeddingStore(knowledgeBaseId: String?): FlymeEmbeddingStore<Any> {
        return FlymeEmbeddingStore.getEmbeddingStore(getEmbeddingStorePath(knowledgeBaseId))
    }

    private fun removeDoc(
        docList: List<DocumentEntity>, knowledgeBaseId: String?
    ) {
        LogUtils.i(TAG, "removeDoc(). list = $docList, kbId = $knowledgeBaseId")
        val segmentIdList: MutableList<Long> = ArrayList()
        // 来自删除知识库，不删除向量文件，直接删除db
        if (knowledgeBaseId == null) {
            for (documentEntity in docList) {
                segmentIdList.addAll(
                    SegmentDao.getInstance(mContext!!).getSegmentIdByDocIds(
                        documentEntity.documentId
                    )
                )
            }
        } else {
            // With an id, segment ids are looked up per document and removed from that knowledge
            // base's index.
            val embeddingStore = getEmbeddingStore(knowledgeBaseId)
            for (documentEntity in docList) {
                segmentIdList.addAll(
                    SegmentDao.getInstance(mContext!!).getSegmentIdByDocIds(
                        documentEntity.documentId
                    )
                )
                for (id in segmentIdList) {
                    embeddingStore.remove(id)
                }
            }
            // The updated index is saved once after all documents are processed.
            embeddingStore.serializeToFile()
        }
        // Segment rows are deleted before the document rows that they belong to.
        SegmentDao.getInstance(mContext!!).deleteSegment(segmentIdList)
        // Document rows go last; the text files are deleted by the callers afterwards, by the file
        // id each entity holds.
        DocumentDao.getInstance(mContext!!).deleteDocumentList(docList)
    }

    private fun saveDocumentToFile(fileId: String, document: String?): String {
        var documentSourceFile = getDocumentPath(fileId)
        try {
            val fileOutputStream = FileOutputStream(documentSourceFile)
            // Kotlin's toByteArray writes UTF-8. On an IOException the trace is printed and an
            // empty string is returned, so callers do not store a path to an unwritten file.
            fileOutputStream.use { outputStream -> outputStream.write((document ?: "").toByteArray()) }
        } catch (e: IOException) {
            // The failure is printed as a stack trace rather than sent through LogUtils.
            e.printStackTrace()
            return ""
        }
        LogUtils.i(TAG, "saveDocumentToFile: " + documentSourceFile.path)
        // The returned path is what add and update store in the document row.
        return documentSourceFile.path
    }

    private fun removeDocumentFile(fileId: String) {
        val documentSourceFile = getDocumentPath(fileId)
        // A file that is already missing is ignored, so repeating a delete does not fail here.
        if (documentSourceFile.exists()) {
            documentSourceFile.delete()
        }
    }

    /**
     * Both parts are needed; init sets mContext before inited, so a true value means the shared
     * fields were filled.
     */
    private val isInitSuccess: Boolean
        get() = mContext != null && inited
}
