/*
 * Maps the device's reported SoC model to one of four known chip entries. It returns null when the
 * platform is older than Android 12, when the model is not listed, or when reading the model
 * throws.
 */
package com.alnovia.ai.edge.component.utils

import android.os.Build

enum class ProcessorType(val value: String) {
    SM8550("SM8550"),
    SM8650("SM8650"),
    SM8735("SM8735"),
    SM7435("SM7435");

    // 伴生对象（类似Java的static）
    companion object {
        const val TAG = "ProcessorType"

        val processorType: ProcessorType? get() {
            try {
                // Android 12+ 才支持获取SOC信息
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    return null
                }

                // 遍历枚举值匹配
                val modelType = Build.SOC_MODEL
                // Exact, case-sensitive match on value, recomputed on every access.
                return entries.find { it.value == modelType }
            } catch (e: Exception) {
                LogUtils.e(TAG, "catch_Exception", e)
                return null
            }
        }
    }
}
