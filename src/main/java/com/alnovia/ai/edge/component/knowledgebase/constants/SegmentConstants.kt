/*
 * Names the segment table and its columns; documentId here has the same name as the document
 * table's key column.
 */
package com.alnovia.ai.edge.component.knowledgebase.constants

object SegmentConstants {
    const val TABLE_SEGMENT = "segment"
    const val COLUMN_SEGMENT_ID = "segmentId"
    const val COLUMN_CONTENT = "content"
    const val COLUMN_SEGMENT_TYPE = "segmentType"
    const val COLUMN_DOCUMENT_ID_FK = "documentId"
}
