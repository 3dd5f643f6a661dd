/*
 * Names the two kinds of input source: a document or plain text.
 */
package com.alnovia.ai.edge.component.combine

enum class SourceType {
    DOCUMENT,
    TEXT
}
