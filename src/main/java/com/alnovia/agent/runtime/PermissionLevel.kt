package com.alnovia.agent.runtime

/**
 * Declaration order does not follow strictness. NORMAL, the least restricted, comes last, so
 * ordinals do not rank levels.
 */
enum class PermissionLevel {
    //MODERATE: 运行前确认， DANGEROUS：需要copilot确认， NORMAL：允许始终
    MODERATE, DANGEROUS, NORMAL
}
