/*
 * Holds one embedding model and one reranker model for the whole process. The instance is created
 * lazily under a lock. Each model object is built on the first init call and reused after that,
 * while initModel runs again on every init call and its result is returned.
 */
package com.alnovia.ai.edge.component.model

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class ModelManager private constructor() {

    var embeddingModel: FlymeEmbeddingModel? = null
    var rerankerModel: FlymeRerankerModel? = null

    companion object {
        const val TAG = "ModelManager"

        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ModelManager()
        }
    }

    /**
     * 初始化embedding model
     */
    fun initEmbeddingModel(flymeAiModelProvider: FlymeAiModelProvider): Boolean {
        if (embeddingModel == null) {
            embeddingModel = FlymeEmbeddingModel(flymeAiModelProvider)
        }
        return embeddingModel!!.initModel()
    }

    /**
     * rerank AI模型初始化
     */
    fun initRerankerModel(flymeAiModelProvider: FlymeAiModelProvider): Boolean {
        if (rerankerModel == null) {
            rerankerModel = FlymeRerankerModel(flymeAiModelProvider)
        }
        return rerankerModel!!.initModel()
    }

    /**
     * 模型调用资源释放
     */
    fun release() {
        // release closes both models but keeps the fields set, so a later init call reuses the
        // same objects and calls initModel on them again.
        embeddingModel?.apply {
            this.closeModel()
        }
        rerankerModel?.apply {
            this.closeModel()
        }
    }
}
