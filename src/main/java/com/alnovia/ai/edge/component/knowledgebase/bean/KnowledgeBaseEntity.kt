/*
 * Mutable knowledge base record, returned by listing and by lookup by name.
 */
package com.alnovia.ai.edge.component.knowledgebase.bean

data class KnowledgeBaseEntity (
    var kbId:String,
    var name:String,
    var description:String,
)
