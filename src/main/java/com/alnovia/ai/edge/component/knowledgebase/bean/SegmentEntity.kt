/*
 * One stored chunk of a document's text, linked back through documentId.
 */
package com.alnovia.ai.edge.component.knowledgebase.bean

data class SegmentEntity(
    val segmentId: Long,
    val documentId: Long,
    val content: String,
    val segmentType: Int
)
