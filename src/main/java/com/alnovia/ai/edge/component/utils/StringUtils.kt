package com.alnovia.ai.edge.component.utils

import android.util.Log
import com.google.gson.Gson
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.TreeMap

object StringUtils {
    const val TAG = "MD5Utils"

    /**
     * 提取 {{...}} 内的文本
     *
     * ✅ 示例
     * ```kotlin
     * fun main() {
     *     val tip = "{{你好这里是测试输入，以供模型小屏}}"
     *     var text = StringUtils.getReferText(tip)
     *     println("提取文本: $text")
     * }
     * ```
     */
    fun getReferText(text: String): String? {
        // Non-greedy and first match only, so "{{a}}{{b}}" yields "a"; the dot skips newlines, and
        // no match returns null.
        val regex = Regex("\\{\\{(.*?)\\}\\}")
        val matchResult = regex.find(text)
        return matchResult?.groupValues?.get(1)
    }

    /**
     * 创建签名 MD5（一级排序）
     *
     * ✅ 示例
     * ```kotlin
     * fun main() {
     *     val jsonString = """
     *     {
     *         "temperatures": 1,
     *         "is_wifi": 1,
     *         "withstand": "否",
     *         "weather": 1,
     *         "input": ""
     *     }
     *     """.trimIndent()
     *
     *     val md5 = StringUtils.md5Body(jsonString)
     *     println("MD5: $md5")
     * }
     * ```
     */
    fun md5Body(bodyString: String): String {
        // 移除换行、回车和制表符等字符
        val compressedBody = bodyString.replace(Regex("\\s*|\\r|\\n|\\t"), "")
        // 移除所有空格
        val sanitizedBody = compressedBody.replace(Regex(" "), "")

        // 字典序排序
        val gson = Gson()
        // Only top-level keys get sorted; Gson reads untyped numbers as Double, so "is_wifi": 1 is
        // signed as 1.0.
        val sortedMap = gson.fromJson(sanitizedBody, TreeMap::class.java)
        val sortedJson = gson.toJson(sortedMap)

        val dataBytes = sortedJson.toByteArray(StandardCharsets.UTF_8)

        return try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(dataBytes)
            // Signum 1 keeps the digest positive; toString(16) drops leading zeros, so a digest
            // starting 0x0f gives 31 chars, padded back to 32.
            val bigInt = BigInteger(1, digest.digest())
            var md5Str = bigInt.toString(16)

            // 确保 32 位长度，前面补零
            if (md5Str.length < 32) {
                md5Str = "0".repeat(32 - md5Str.length) + md5Str
            }

            md5Str
        } catch (e: Exception) {
            Log.e(TAG, "md5 error: ", e)
            ""
        }
    }
}
