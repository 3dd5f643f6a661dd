/*
 * Supplies identifiers for requests: an advertising ID read through OpenIdHelper, a new random
 * UUID on every trace call, and a string extension that hashes to hex MD5. The members share no
 * state and may be called in any order.
 */
package com.alnovia.agentapi.coze.util

import android.annotation.SuppressLint
import android.content.Context
import com.meizu.flyme.openidsdk.OpenIdHelper
import java.security.MessageDigest
import java.util.UUID

object DeviceUtil {

    @SuppressLint("HardwareIds")
    fun getOAID(context: Context): String{
       return OpenIdHelper.getOAID(context)
    }

    //uuid
    fun getTraceID(): String{
        return UUID.randomUUID().toString()
    }



    /**
     * Bytes come from UTF-8, and each digest byte is masked to 0..255 and padded to two hex
     * digits, so -1 gives "ff" and 10 gives "0a", making 32 lowercase characters; any exception
     * returns "".
     */
    fun String.md5(): String {
        try {
            // 获得MD5摘要算法的 MessageDigest 对象
            val digest = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            digest.update(this.toByteArray())
            // 获得摘要
            val mdByte = digest.digest();
            // 把摘要转换成十六进制的字符串形式
            val str = StringBuffer()
            for (i in mdByte.indices) {
                val byteR = Integer.toHexString(0xFF and mdByte[i].toInt())
                if (byteR.length == 1) str.append("0")
                str.append(byteR)
            }
            return str.toString()

        } catch (e: Exception) {
            e.printStackTrace();
            return ""
        }
    }
}
