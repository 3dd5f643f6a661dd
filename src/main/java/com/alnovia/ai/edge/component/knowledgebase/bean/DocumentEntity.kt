/*
 * Immutable record of one stored document's metadata, tied to its knowledge base by
 * knowledgeBaseId.
 */
package com.alnovia.ai.edge.component.knowledgebase.bean

data class DocumentEntity(
    val documentId:Long,
    val docTitle: String,
    val sourceUrl: String,
    val docType: String,
    val lastModifiedTime: Long,
    val knowledgeBaseId: String,
    val filePath: String,
    val fileId: String,
)
