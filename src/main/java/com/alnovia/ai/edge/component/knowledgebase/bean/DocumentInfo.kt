/*
 * Result of knowledge base queries and searches; only segmentList may be null.
 */
package com.alnovia.ai.edge.component.knowledgebase.bean

data class DocumentInfo(
    val kbName: String,
    val documentId: Long,
    val docTitle: String,
    val sourceUrl: String,
    val docType: String,
    val lastModifiedTime: Long,
    val segmentList: List<SegmentInfo>?
)
