package com.alnovia.ai.edge.component.chat

/**
 * Receives the list of recommended query strings registered through
 * IAssistant.setRecommendQueryCallback.
 */
interface RecommendQueryCallback {
    fun onRecommendQuery(queryList: List<String>)
}
