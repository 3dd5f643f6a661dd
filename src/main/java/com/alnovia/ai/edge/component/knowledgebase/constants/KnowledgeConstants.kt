/*
 * Names the knowledge_base table and its columns; its key column has the same name as the document
 * table's knowledgeBaseId link column.
 */
package com.alnovia.ai.edge.component.knowledgebase.constants

object KnowledgeConstants {
    const val TABLE_KNOWLEDGE_BASE = "knowledge_base"
    const val COLUMN_KNOWLEDGE_BASE_ID = "knowledgeBaseId"
    const val COLUMN_NAME = "name"
    const val COLUMN_DESCRIPTION = "description"
}
