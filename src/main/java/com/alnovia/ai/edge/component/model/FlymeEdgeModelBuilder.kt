/*
 * Holds the mutable settings shared by model builders. Each setting can be assigned as a property
 * or through a chained setter that returns the builder, and subclasses supply build and read only
 * the fields they need.
 */
package com.alnovia.ai.edge.component.model

import com.meizu.aiservice.algorithm.chat.LlmRuntimeArgsBundle
import com.meizu.aiservice.args.MultiImageBundle

abstract class FlymeEdgeModelBuilder<T> : ModelBuilder<T> {
    var useVLM: Boolean = false
    var useSMS: Boolean = false
    var sessionId: String? = null
    var lLMRuntimeArgs: LlmRuntimeArgsBundle? = null


    var loraPath: String? = null
    /**
     * Stored for subclasses; unset fields stay null or false.
     */
    var multiImageBundle: MultiImageBundle? = null


    /**
     * Setters return FlymeEdgeModelBuilder<T> rather than the subclass, so a chain keeps only the
     * base type but can still end in build().
     */
    fun useVLM(useVLM: Boolean): FlymeEdgeModelBuilder<T>{
        this.useVLM = useVLM
        return this
    }
    fun useSMS(useSMS: Boolean):FlymeEdgeModelBuilder<T>
    {
        this.useSMS = useSMS
        return this
    }

    fun sessionId(sessionId:String?):FlymeEdgeModelBuilder<T>{
        this.sessionId = sessionId
        return this
    }

    fun llmRuntimeArgs(runtimeArgs: LlmRuntimeArgsBundle?):FlymeEdgeModelBuilder<T>{
        this.lLMRuntimeArgs = runtimeArgs
        return this
    }

    fun loraPath(loraPath: String?): FlymeEdgeModelBuilder<T> {
        this.loraPath = loraPath
        return this
    }

    fun multiImageBundle(multiImageBundle: MultiImageBundle?): FlymeEdgeModelBuilder<T> {
        this.multiImageBundle = multiImageBundle
        return this
    }
}
