/*
 * Lists the results of a readiness check, each with a numeric code from 0 to 4 and a description,
 * where SUCCESS is 0.
 */
package com.alnovia.ai.edge.component.config

enum class PreconditionState(val code: Int, val description: String) {
    SUCCESS(0, "precondition state is ok"),
    CTA_FAIL(1, "need show cta dialog first"),
    RESOURCE_FAIL(2, "need download model resource first"),
    MODEL_FAIL(3, "need load model resource first"),
    DEVICE_FAIL(4, "the device not support the ai function"),
}
