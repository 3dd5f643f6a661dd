/*
 * Names the document table and its eight columns, so that DocumentDao's writes, WHERE clauses and
 * cursor reads all use the same column names.
 */
package com.alnovia.ai.edge.component.knowledgebase.constants

object DocumentConstants {
    const val TABLE_DOCUMENT = "document"
    const val COLUMN_DOCUMENT_ID = "documentId"
    const val COLUMN_DOC_TITLE = "docTitle"
    const val COLUMN_SOURCE_URL = "sourceUrl"
    const val COLUMN_DOC_TYPE = "docType"
    const val COLUMN_LAST_MODIFIED_TIME = "lastModifiedTime"
    const val COLUMN_KNOWLEDGE_BASE_ID_FK = "knowledgeBaseId"
    const val COLUMN_FILE_PATH = "filePath"
    const val COLUMN_FILE_ID = "fileId"
}
