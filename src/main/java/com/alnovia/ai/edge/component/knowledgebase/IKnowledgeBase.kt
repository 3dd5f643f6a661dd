package com.alnovia.ai.edge.component.knowledgebase

import com.alnovia.ai.edge.component.knowledgebase.bean.DocumentInfo
import com.alnovia.ai.edge.component.knowledgebase.bean.KnowledgeBaseEntity
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter

/**
 * Knowledge bases are addressed by name, and documents by a unique documentId. Lookups that return
 * a single entity return null for a missing name or id.
 * addDocumentToKnowledgeBase returns the new documentId, while updateDocumentToKnowledgeBase takes
 * it as nullable. The delete methods return counts: deleting by title, sourceUrl and docType may
 * remove several documents, while deleting by documentId is expected to remove one. Searches
 * return at most maxSegmentSize results scoring at least minScore, and the second overload also
 * bounds them by startTime and endTime.
 */
interface IKnowledgeBase {

    /**
     * 获取知识库列表
     * @return 知识库列表
     */
    fun queryAllKnowledgeBase(): List<KnowledgeBaseEntity>

    /**
     * 根据名称查询知识库
     * @param kbName 知识库名称
     */
    fun queryKnowledgeBaseByName(kbName: String): KnowledgeBaseEntity?

    /**
     * 创建知识库
     * @param kbName 知识库名称
     * @param description 知识库描述
     */
    fun createKnowledgeBase(kbName: String, description: String): Int

    /**
     * 删除知识库
     * @param kbName 知识库名称
     * @return 删除成功的条数
     */
    fun deleteKnowledgeBaseByName(kbName: String): Int

    /**
     * 删除全部知识库
     * @return 删除成功的条数
     */
    fun deleteAllKnowledgeBase(): Int

    /**
     * 遍历知识库文档
     * @param kbName 知识库名称
     * @return 知识库文档列表
     */
    fun queryAllDocuments(kbName: String): List<DocumentInfo>

    /**
     *根据文档id搜索知识库，id有唯一性
     */
    fun queryDocument(documentId: Long):DocumentInfo?

    /**
     * 根据知识库文档名称进行模糊搜索
     * @param docTitle 文档title
     * @return 知识库文档
     */
    fun queryDocument(docTitle: String): List<DocumentInfo>

    /**
     * 添加文档内容到知识库
     * @param text 内容
     * @param docTitle 文档title
     * @param sourceUrl 来源地址，图片，邮箱等
     * @param docType 文档类型 文档，图片等
     * @param lastModifiedTime 最后修改时间
     * @param kbName 知识库名称
     * @param documentSplitter 文档切割方式
     * @return 文档id
     */
    fun addDocumentToKnowledgeBase(text:String?,docTitle:String?,sourceUrl:String,
                                   docType:String?,lastModifiedTime:Long,kbName:String,documentSplitter: DocumentSplitter?):Long

    /**
     * 更新知识库中的文档内容
     * @param documentId 文档id
     */
    fun updateDocumentToKnowledgeBase(text:String?,docTitle:String?,sourceUrl:String,
                                      docType:String?,lastModifiedTime:Long,kbName:String,documentId:Long?,documentSplitter: DocumentSplitter?):Int

    /**
     *  删除知识库中文档
     *  @param kbName 知识库名称
     *  @param docTitle 文档title
     *  @param sourceUrl 来源地址，图片，邮箱等
     *  @param docType 文档类型 文档，图片等
     *  @return 删除的条数
     */
    fun deleteDocument(kbName: String, docTitle: String,sourceUrl: String,docType: String?): Int

    /**
     * 根据documentId删除文档
     * @param documentId 文档唯一id
     * @return 删除条数，正常情况下只会删除1条，documentId有唯一性
     */
    fun deleteDocument(documentId:Long):Int

    /**
     * 删除某知识库下的所有文档
     * @param kbName 知识库名称
     * @return 删除条数
     */
    fun deleteAllDocument(kbName: String):Int

    /**
     * 从知识库中搜索
     * @param kbName 知识库名称
     * @param query 问题
     * @param maxSegmentSize 最多返回几条数据
     * @param minScore 最小分数
     * @return 搜索结果
     */
    fun searchFromKnowledgeBase(kbName: String, query:String, maxSegmentSize: Int, minScore: Float): List<DocumentInfo>

    /**
     * 在指定时间范围内从知识库中搜索
     */
    fun searchFromKnowledgeBase(kbName: String, query:String, maxSegmentSize: Int, minScore: Float,
                                startTime: Long, endTime: Long): List<DocumentInfo>
}
