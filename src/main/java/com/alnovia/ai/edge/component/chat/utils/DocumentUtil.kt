/*
 * Turns a content or file URI into file metadata and, when needed, a local copy, or reads a
 * content URI as text. uriToFile fills the caller's FileInfo in place. For content URIs it queries
 * the display name, size and MIME type, then copies the stream into the cache directory only when
 * LLMRouter.shouldUseRemoteQA accepts that FileInfo. For file URIs it reads the metadata straight
 * from the file, and other schemes leave the FileInfo unchanged. uriToString returns the text line
 * by line and yields an empty string for any URI that is not a content URI.
 */
package com.alnovia.ai.edge.component.chat.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.core.net.toFile
import com.alnovia.ai.edge.component.flymellm.FileInfo
import com.alnovia.ai.edge.component.flymellm.LLMRouter
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

object DocumentUtil {
    const val TAG = "DocumentUtil"

    fun uriToFile(context: Context, uri: Uri, fileInfo: FileInfo) {
        // Errors anywhere in this branch are logged and swallowed, so the caller sees only the
        // FileInfo fields set before the failure.
        if (uri.scheme.equals("content")) {
            try {
                val contentResolver = context.contentResolver
                val cursor = contentResolver.query(uri, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameIndex >= 0) {
                        fileInfo.fileName = cursor.getString(nameIndex)
                    }
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (sizeIndex >= 0) {
                        fileInfo.size = cursor.getLong(sizeIndex)
                    }
                    // A column missing from the provider gives index -1 and is skipped, so that
                    // field keeps its previous value.
                    val mimeIndex = cursor.getColumnIndex("mime_type")
                    if (mimeIndex >= 0) {
                        fileInfo.mimeType = cursor.getString(mimeIndex)
                    }
                }
                cursor?.close()
                val inputStream = contentResolver.openInputStream(uri)
                val bufferedInputStream = BufferedInputStream(inputStream)
                // The routing check comes after the metadata is filled, because it receives the
                // FileInfo just populated.
                if (LLMRouter.shouldUseRemoteQA(fileInfo)) {
                    val docFile = File(context.cacheDir, fileInfo.fileName)
                    // Canonical paths resolve .. segments, so a display name such as ../x lands
                    // outside cacheDir and is rejected. The separator suffix stops a sibling
                    // directory whose name merely starts with the cache path.
                    if (!docFile.canonicalPath.startsWith(context.cacheDir.canonicalPath + File.separator)) {
                        bufferedInputStream.close()
                        throw IOException("File name resolves outside cache directory: ${fileInfo.fileName}")
                    }
                    Log.d(TAG, "start save File ${docFile.absolutePath}")
                    fileInfo.localPath = docFile.absolutePath
                    fileInfo.file = docFile
                    val fileOutputStream = FileOutputStream(docFile)
                    val bufferedOutputStream = BufferedOutputStream(fileOutputStream)
                    val buffer = ByteArray(10)
                    var length: Int
                    // Copies in 10-byte chunks until read returns -1 at end of stream; closing the
                    // buffered output flushes its last bytes to the file.
                    while ((bufferedInputStream.read(buffer).also { length = it }) in 1..10) {
                        bufferedOutputStream.write(buffer, 0, length)
                    }
                    bufferedOutputStream.close()
                    bufferedInputStream.close()
                    Log.d(TAG, "File ${docFile.absolutePath} is saved.")
                } else {
                    bufferedInputStream.close()
                }
            } catch (e: Exception) {
                Log.e(TAG, "uriToFile error: ", e)
            }
        } else if (uri.scheme.equals("file")) {
            // No copy is made here: the existing file itself is recorded, and originUri is set
            // only on this path.
            fileInfo.originUri = uri
            fileInfo.localPath = uri.path
            val uriFile = uri.toFile()
            fileInfo.size = uriFile.length()
            fileInfo.fileName = uriFile.name
            fileInfo.file = uriFile
        }
    }

    @Throws(IOException::class)
    fun uriToString(context: Context, uri: Uri): String {
        if (uri.scheme.equals("content")) {
            val contentResolver = context.contentResolver
            val file = StringBuilder()
            // openInputStream sits outside the try, so a missing file propagates as an
            // IOException. A read error is logged, and the text read so far is returned.
            val inputStream = contentResolver.openInputStream(uri)
            var bufferedReader: BufferedReader? = null
            try {
                bufferedReader = BufferedReader(InputStreamReader(inputStream))
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    // Every line gets a trailing '\n', including the last: content "a\r\nb" comes
                    // back as "a\nb\n".
                    file.append(line).append('\n')
                }
                Log.d(TAG, "file = $file")
            } catch (e: Exception) {
                Log.e(TAG, "uriToFile error: ", e)
            } finally {
                bufferedReader?.close()
                inputStream?.close()
            }
            return file.toString()
        }
        return ""
    }
}
