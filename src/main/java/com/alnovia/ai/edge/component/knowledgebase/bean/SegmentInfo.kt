/*
 * One chunk of text with its score, held in DocumentInfo.segmentList.
 */
package com.alnovia.ai.edge.component.knowledgebase.bean

data class SegmentInfo(
    val content: String,
    val score: Double,
)
