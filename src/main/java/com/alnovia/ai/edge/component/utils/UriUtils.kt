/*
 * Opens content, file and http(s) Uris as input streams, and decides whether a Uri points to a PNG
 * or JPEG image. The image check looks first at the file name's extension and falls back to
 * reading the first eight bytes. Failures to open a stream are caught and printed, so they show up
 * as a false or null result rather than an exception.
 */
package com.alnovia.ai.edge.component.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.alnovia.ai.edge.langchain4j.main.data.document.source.UrlSource
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.nio.ByteBuffer
import kotlin.jvm.JvmStatic

object UriUtils {
    const val TAG = "UriUtils"
    /**
     * Returns true on a matching extension even if no stream was opened. The extension test is
     * case-sensitive, so a name such as photo.PNG is judged by its header bytes instead. Schemes
     * other than content and file leave both the name and the stream null.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun isImageFile(context: Context, uri: Uri): Boolean {
        LogUtils.d(TAG, "isImageFile: uri = $uri")
        var fileName: String? = null
        var inputStream: InputStream? = null

        // 获取文件名和 InputStream
        try {
            when (uri.scheme) {
                "content" -> {
                    val contentResolver = context.contentResolver
                    val cursor = contentResolver.query(uri, null, null, null, null)
                    // The stream is opened whether or not the query returned a row, so a missing
                    // display name still allows header sniffing.
                    if (cursor != null && cursor.moveToFirst()) {
                        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (nameIndex >= 0) {
                            fileName = cursor.getString(nameIndex)
                        }
                        cursor.close()
                        try {
                            inputStream = contentResolver.openInputStream(uri)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        cursor?.close()
                        try {
                            inputStream = contentResolver.openInputStream(uri)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                "file" -> {
                    try {
                        inputStream = FileInputStream(uri.path)
                        // For file Uris the full path serves as the name, so the extension test
                        // runs on the end of the path.
                        fileName = uri.path
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 根据文件扩展名判断是否为图片
        if (!fileName.isNullOrEmpty() &&
            (fileName!!.endsWith(".png") ||
                    fileName.endsWith(".jpg") ||
                    fileName.endsWith(".jpeg"))
        ) {
            inputStream?.close()
            return true
        }

        // 读取文件头判断是否为图片
        val buffer = ByteBuffer.allocate(8)
        // Reads at most eight bytes in one call. The finally block closes the stream even if read
        // throws, and that IOException still reaches the caller.
        val bytesRead = try { inputStream?.read(buffer.array()) } finally { inputStream?.close() }
        if (bytesRead != null) {
            if (bytesRead > 0) {
                buffer.limit(bytesRead)
            }
        }

        // A null count (no stream) skips this and falls through to the header checks. ByteBuffer
        // is big-endian by default, so getShort and getInt read bytes in file order. The masks
        // drop sign extension so the values compare as unsigned.
        if (bytesRead != null) {
            if (bytesRead <= 0) {
                return false // 文件为空或读取失败
            }
        }

        // 检查 JPEG 文件头
        if ((buffer.getShort(0).toInt() and 0xFFFF) == 0xFFD8 && (buffer[2].toInt() and 0xFF) == 0xFF) {
            return true
        }

        // 检查 PNG 文件头
        if ((buffer.getInt(0).toLong() and 0xFFFFFFFFL) == 0x89504E47L && buffer.getShort(4).toInt() == 0x0D0A && buffer.getShort(6).toInt() == 0x1A0A) {
            return true
        }

        return false
    }

    /**
     * 将 Uri 转换为 InputStream
     * 支持类型：
     * - content://开头的Uri
     * - file://开头的Uri
     * - http或https开头的Uri
     *
     * @param context 上下文
     * @param uri     待转换的Uri
     * @return 转换后的InputStream，转换失败或类型不支持时返回null
     */
    @JvmStatic
    fun uriToInputStream(context: Context, uri: Uri): InputStream? {
        // The caller owns the returned stream and must close it. Any exception while opening, such
        // as a missing file or a malformed URL, is printed and yields null, as does a null or
        // unsupported scheme.
        var inputStream: InputStream? = null
        try {
            val scheme = uri.scheme
            if (scheme != null) {
                when (scheme) {
                    "content" -> {
                        val contentResolver = context.contentResolver
                        inputStream = contentResolver.openInputStream(uri)
                    }

                    "file" -> {
                        inputStream = FileInputStream(uri.path)
                    }

                    "http", "https" -> {
                        // Web Uris are rebuilt as a java.net.URL from their string form and read
                        // through UrlSource.
                        val url = URL(uri.toString())
                        val source = UrlSource.from(url)
                        inputStream = source.inputStream()
                    }

                    else -> {
                        // 类型不支持，返回null
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return inputStream
    }
}
