/*
 * Holds five on/off switches for which model kinds are enabled. The constructor is private, so
 * instances come only from the nested Builder. Each Builder setter records one flag and returns
 * the same Builder for chaining. build copies the current values into a new config whose
 * properties can still be changed afterwards.
 */
package com.alnovia.ai.edge.component.config

class AIEdgeConfig private constructor(
    var useEmbeddingModel: Boolean,
    var useRerankerModel: Boolean,
    var useStreamingChatLanguageModel: Boolean,
    var useVLMChatLanguageModel: Boolean,
    var useSMSChatLanguageModel: Boolean
) {
    /**
     * Lists all five flags in the same order as the constructor parameters.
     */
    override fun toString(): String {
        return "AIEdgeConfig(useEmbeddingModel=$useEmbeddingModel, useRerankerModel=$useRerankerModel" +
            ", useStreamingChatLanguageModel=$useStreamingChatLanguageModel, useVLMChatLanguageModel=" +
            "$useVLMChatLanguageModel, useSMSChatLanguageModel=$useSMSChatLanguageModel)"
    }

    /**
     * Every flag starts false, so a model kind that is never switched on stays off. build can be
     * called more than once, and each call makes a separate instance from the flags set so far.
     */
    class Builder {
        private var useEmbeddingModel: Boolean = false
        private var useRerankerModel: Boolean = false
        private var useStreamingChatLanguageModel: Boolean = false
        private var useVLMChatLanguageModel: Boolean = false
        private var useSMSChatLanguageModel: Boolean = false

        fun useEmbeddingModel(useEmbeddingModel: Boolean) = apply { this.useEmbeddingModel = useEmbeddingModel }
        fun useRerankerModel(useRerankerModel: Boolean) = apply { this.useRerankerModel = useRerankerModel }
        fun useSMSChatLanguageModel(useSMSChatLanguageModel: Boolean) =
            apply { this.useSMSChatLanguageModel = useSMSChatLanguageModel }
        fun useStreamingChatLanguageModel(useStreamingChatLanguageModel: Boolean) =
            apply { this.useStreamingChatLanguageModel = useStreamingChatLanguageModel }
        fun useVLMChatLanguageModel(useVLMChatLanguageModel: Boolean) =
            apply { this.useVLMChatLanguageModel = useVLMChatLanguageModel }
        fun build(): AIEdgeConfig {
            return AIEdgeConfig(
                useEmbeddingModel,
                useRerankerModel,
                useStreamingChatLanguageModel,
                useVLMChatLanguageModel,
                useSMSChatLanguageModel
            )
        }
    }
}
