package com.alnovia.agentapi.coze.util

import java.security.MessageDigest

object MD5Utils {
    /**
     * Lower-case hex MD5 of the text's bytes in the given charset.
     */
    fun digest(text: String, charset: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(text.toByteArray(charset(charset)))
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
