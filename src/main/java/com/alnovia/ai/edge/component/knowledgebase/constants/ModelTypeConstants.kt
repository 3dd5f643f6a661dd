/*
 * Integer codes that tell chat, embedding and reranking model types apart.
 */
package com.alnovia.ai.edge.component.knowledgebase.constants

object ModelTypeConstants {
    const val CHAT_TYPE = 0
    const val EMBEDDING_TYPE = 1
    const val RERANKING_TYPE = 2
}
