/*
 * Turns a string into its lowercase hex MD5 digest: encode hashes the bytes, then each byte is
 * rendered as two hex characters, giving 32 characters for the 16-byte digest.
 */
package com.alnovia.aicymanager.utils

import java.nio.charset.Charset
import java.security.MessageDigest

object MD5Util {

    private val hexDigits = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f")

    fun encode(origin: String): String = encode(origin, null)

    private fun encode(origin: String, encoding: String?): String {
        val result = try {
            val md = MessageDigest.getInstance("MD5")
            val bytes = if (encoding == null)
                // A null encoding means Kotlin's default toByteArray charset, UTF-8.
                md.digest(origin.toByteArray())
            else
                md.digest(origin.toByteArray(charset(encoding)))

            byteArrayToHexString(bytes)
        } catch (e: Exception) {
            // Checked failures such as a missing algorithm or unknown charset escape as unchecked
            // exceptions.
            throw RuntimeException(e)
        }
        return result
    }

    private fun byteArrayToHexString(b: ByteArray): String {
        var resultSb = StringBuilder()
        for (aB in b) {
            resultSb.append(byteToHexString(aB, true))
        }
        return resultSb.toString()
    }

    private fun byteToHexString(b: Byte, bigEnding: Boolean): String {
        var i = b.toInt()
        // Maps signed bytes to 0..255. For example, -1 becomes 255, giving high = 15 and low = 15,
        // which is "ff".
        if (i < 0) {
            i += 256
        }
        val high = i / 16
        val low = i % 16
        var resultSb = StringBuilder()
        // With bigEnding true, byte 26 gives high 1 and low 10, so "1a"; the other order would
        // give "a1".
        if (bigEnding) {
            resultSb.append(hexDigits[high]).append(hexDigits[low])
        } else {
            resultSb.append(hexDigits[low]).append(hexDigits[high])
        }
        return resultSb.toString()
    }

}
