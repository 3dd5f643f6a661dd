package com.alnovia.agentapi.coze.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AesUtil {
    /**
     * AES/ECB/PKCS5Padding with the key's UTF-8 bytes padded or cut to 16, as Base64 without line
     * breaks.
     */
    fun encrypt(content: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray().copyOf(16), "AES"))
        return Base64.encodeToString(cipher.doFinal(content.toByteArray()), Base64.NO_WRAP)
    }
}
