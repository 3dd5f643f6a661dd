/*
 * Pairs each stage or failure of resource initialisation with an integer code and a readable text:
 * -1 means start, 0 means success, and codes 1 to 8 each name one condition.
 */
package com.alnovia.ai.edge.component.knowledgebase.constants

enum class InitStatus(val code: Int, val description: String) {
    RESOURCE_INIT_START(-1, "Resource init start"),
    RESOURCE_INIT_SUCCESS(0, "Resource init success"),
    AI_SERVICE_DISCONNECTED(1, "AIService is disconnected"),
    DEVICE_NOT_SUPPORT(2, "Device is not support"),
    CTA_NOT_ALLOW(3, "CTA is not allow"),
    RESOURCE_NOT_READY(4, "Resource is not ready"),
    LOAD_MODULE_FAIL(5, "Loading module fail"),
    VERSION_CODE_NOT_SUPPORT(6, "Android version code is not support"),
    AI_SERVICE_VERSION_CODE_NOT_SUPPORT(7, "AIService version code is not support"),
    AI_SERVICE_RECONNECTED(8, "AIService is reconnected")
    ;
    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose code matches, or
         * null for an unknown code; for example, 8 gives AI_SERVICE_RECONNECTED and 9 gives null.
         */
        fun getByCode(code: Int): InitStatus? {
            for (value in values()) {
                if (value.code == code) {
                    return value
                }
            }
            return null
        }
    }
}
