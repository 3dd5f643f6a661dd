package com.alnovia.aicymanager.briefing

/**
 * Where a card's text comes from: the AI's briefing, or the local configuration.
 */
enum class TextType {
    TYPE_AI,
    TYPE_LOCAL
}
