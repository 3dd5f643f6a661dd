/*
 * Base class for helpers that holds shared settings: two document splitters built at construction,
 * a chunk size, an optional response listener and LLM sampling arguments, each of which the
 * setters can replace.
 */
package com.alnovia.ai.edge.component.combine

import com.alnovia.ai.edge.component.data.splitter.SplitterConfig
import com.alnovia.ai.edge.component.data.splitter.TextSplitterHelper
import com.alnovia.ai.edge.component.model.FlymeOnResponseListener
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter
import com.meizu.aiservice.algorithm.chat.LlmRuntimeArgsBundle

open class BaseHelper {
    var mSplitter: DocumentSplitter
    var mSplitterForRemote: DocumentSplitter
    open var mChunkSize: Int = 2000
    open var mFlymeOnResponseListener: FlymeOnResponseListener? = null

    /**
     * Builds both splitters with type 3. The local one uses mChunkSize as it stands at
     * construction (2000), and the remote one always uses 15000.
     */
    init {
        val flymeDefaultSplitterCfg =
            SplitterConfig.Builder().type(3).chunkSize(mChunkSize).build()
        mSplitter = TextSplitterHelper.getDocumentSplitter(flymeDefaultSplitterCfg)
        val flymeDefaultSplitterCfgForRemote =
            SplitterConfig.Builder().type(3).chunkSize(15000).build()
        mSplitterForRemote = TextSplitterHelper.getDocumentSplitter(flymeDefaultSplitterCfgForRemote)
    }
    /**
     * Defaults to temperature 0.2, top-p 0.95 and top-k 50 until setLLMRuntimeArgConfig replaces
     * the whole bundle.
     */
    open var mLlmRuntimeArgsBundle: LlmRuntimeArgsBundle =
        LlmRuntimeArgsBundle().setTemperature(0.2f).setTopP(0.95f).setTopK(50)

    fun setFlymeOnResponseListener(flymeOnResponseListener: FlymeOnResponseListener?) {
        mFlymeOnResponseListener = flymeOnResponseListener
    }

    fun setLLMRuntimeArgConfig(llmRuntimeArgsBundle: LlmRuntimeArgsBundle){
        mLlmRuntimeArgsBundle = llmRuntimeArgsBundle
    }

    /**
     * Replaces only the local splitter and keeps mChunkSize in step with it. mSplitterForRemote
     * keeps its 15000 chunk size.
     */
    fun setSplitterConfig(splitterCfg: SplitterConfig){
        mSplitter = TextSplitterHelper.getDocumentSplitter(splitterCfg)
        mChunkSize = splitterCfg.chunkSize
    }

}
