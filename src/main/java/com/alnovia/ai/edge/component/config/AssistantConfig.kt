/*
 * Gathers the settings for an assistant session: a runtime argument bundle, a system message, RAG
 * and image switches, a LoRA path, remote credentials and a remote-model switch. The nested
 * Builder is the only way to create one, since the constructor is private. Its setters each store
 * one value and return the Builder, and build passes every stored value into a new config. The
 * properties stay mutable after building.
 */
package com.alnovia.ai.edge.component.config

import android.os.Bundle
import com.meizu.aiservice.algorithm.chat.LlmRuntimeArgsBundle

class AssistantConfig private constructor(
    var llmRuntimeArgsBundle: LlmRuntimeArgsBundle?,
    var systemMessage: String?,
    var withRAG: Boolean = false,
    var withImage: Boolean = false,
    var loraPath: String? = null,
    var accessToken : String? = null,
    var appId : Int = 0,
    var secretKey : String? = null,
    var appType : Int = 0,
    var useRemoteLLM : Boolean = false,
) {
    // Credentials are kept out of the text representation
    override fun toString(): String {
        // Only the wrapped Android Bundle is printed, and it is null when no runtime argument
        // bundle was set.
        val bundle: Bundle? = llmRuntimeArgsBundle?.bundle
        return "AssistantConfig(llmRuntimeArgsBundle=$bundle, systemMessage=$systemMessage, withRAG=" +
            "$withRAG, withImage=$withImage, loraPath=$loraPath), accessToken=not show, appId=" +
            "$appId, appType=$appType, secretKey=not show, useRemoteLLM=$useRemoteLLM"
    }

    /**
     * Unset values fall back to null, false or zero. llmRuntimeArgsBundle, systemMessage and
     * loraPath take non-null arguments, so once set they cannot be cleared back to null here.
     * accessToken and secretKey accept null.
     */
    class Builder {
        private var mLlmRuntimeArgsBundle: LlmRuntimeArgsBundle? = null
        private var mSystemMessage: String? = null
        private var withRAG: Boolean = false
        private var withImage: Boolean = false
        private var loraPath: String? = null
        private var accessToken : String? = null
        private var appId : Int = 0
        private var secretKey : String? = null
        private var appType : Int = 0
        private var useRemoteLLM : Boolean = false

        fun llmRuntimeArgsBundle(llmRuntimeArgsBundle: LlmRuntimeArgsBundle) =
            apply { this.mLlmRuntimeArgsBundle = llmRuntimeArgsBundle }
        fun systemMessage(systemMessage: String) = apply { this.mSystemMessage = systemMessage }
        fun withRAG(withRAG: Boolean) = apply { this.withRAG = withRAG }
        fun withImage(withImage: Boolean) = apply { this.withImage = withImage }
        fun loraPath(loraPath: String) = apply { this.loraPath = loraPath }
        fun accessToken(accessToken: String?) = apply { this.accessToken = accessToken }
        fun appId(appId: Int) = apply { this.appId = appId }
        fun secretKey(secretKey: String?) = apply { this.secretKey = secretKey }
        fun appType(appType: Int) = apply { this.appType = appType }
        fun useRemoteLLM(useRemoteLLM: Boolean) = apply { this.useRemoteLLM = useRemoteLLM }


        /**
         * Values are passed by position, so their order must match the constructor's parameter
         * order.
         */
        fun build(): AssistantConfig {
            return AssistantConfig(
                mLlmRuntimeArgsBundle,
                mSystemMessage,
                withRAG,
                withImage,
                loraPath,
                accessToken,
                appId,
                secretKey,
                appType,
                useRemoteLLM
            )
        }
    }
}
