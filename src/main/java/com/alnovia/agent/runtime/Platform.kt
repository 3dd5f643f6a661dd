/*
 * Lint-checked Int enum: annotated values must be one of the three codes below.
 */
package com.alnovia.agent.runtime

import androidx.annotation.IntDef

@Retention(AnnotationRetention.RUNTIME)
@IntDef(Platform.LLM, Platform.COZE, Platform.LOCAL)
annotation class Platform {
    companion object {
        const val LLM = 1
        const val COZE = 2
        const val LOCAL = 3
    }
}
