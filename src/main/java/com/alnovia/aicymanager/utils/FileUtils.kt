/*
 * Caches content-URI images as files under the app cache and exposes files through a FileProvider.
 * copyFileToPrivateDirectory asks getLocalImageFile for a destination named by the MD5 of the
 * source string, so the same URI always maps to the same file and later calls reuse it instead of
 * copying again.
 */
package com.alnovia.aicymanager.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.alnovia.aicymanager.AicyManagerApplication
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    /**
     * Resolved once when the object is first used, so the application instance must already exist
     * by then.
     */
    private var TEMP_IMAGE: String =
        AicyManagerApplication.application.cacheDir.path + "/temp/image"

    fun copyFileToPrivateDirectory(context: Context, sourceFile: String): File? {
        return getLocalImageFile(sourceFile).let { distFile ->
            if (distFile.exists()) {
                Log.i("FileUtils", "File already exists")
                return@let distFile
            }else {
                return@let try {
                    context.contentResolver.openInputStream(sourceFile.toUri()).use { inputStream ->
                        FileOutputStream(distFile).use { outputStream ->
                            val buffer = ByteArray(1024)
                            var len: Int
                            while (inputStream!!.read(buffer).also { len = it } > 0) {
                                outputStream.write(buffer, 0, len)
                            }
                        }
                    }
                    return@let distFile
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Removes a partly written file so the exists check does not later return it
                    // as a finished copy; a null stream from the resolver also lands here through
                    // the !! below.
                    distFile.delete()
                    return@let null
                }
            }
        }
    }

    fun getLocalImageFile(sourceFile: String): File {
        return "${MD5Util.encode(sourceFile)}.jpg".let {
            File(TEMP_IMAGE).let { first ->
                if (!first.exists()) {
                    first.mkdirs()
                }
                return@let File(first, it)
            }
        }
    }

    fun getUriFromFile(targetPath: String): Uri {
        return FileProvider.getUriForFile(
            AicyManagerApplication.application,
            "${AicyManagerApplication.application.packageName}.fileprovider",
            File(targetPath)
        )
    }

}
