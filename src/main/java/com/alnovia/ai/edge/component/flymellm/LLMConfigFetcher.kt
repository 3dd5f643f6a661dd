package com.alnovia.ai.edge.component.flymellm

import com.alnovia.ai.edge.component.config.AssistantConfig

/**
 * Returns an AssistantConfig for an access token, app id, app type and optional secret key.
 */
interface LLMConfigFetcher {
    fun getLLMConfig(accessToken: String, appId: Int, appType: Int, secretKey: String?): AssistantConfig
}
