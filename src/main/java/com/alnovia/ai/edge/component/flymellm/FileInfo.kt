package com.alnovia.ai.edge.component.flymellm

import android.net.Uri
import java.io.File

/**
 * Mutable description of one file. Every field starts as null or zero, and LLMRouter reads size
 * when choosing remote question answering.
 */
class FileInfo {
    var file: File? = null
    var localPath: String? = null

    var mimeType: String? = null
    var size: Long = 0
    var fileName: String? = null
    var dialogueId: String? = null

    var originUri: Uri? = null
    var remotePath: String? = null
}
