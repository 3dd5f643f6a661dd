package com.alnovia.ai.edge.component.flymellm

import com.alnovia.ai.edge.component.chat.RecommendQueryCallback
import com.alnovia.ai.edge.component.model.FlymeOnResponseListener

/**
 * Declares document question answering as three calls. upLoadFile sends a file,
 * documentQaStreaming streams answers through a listener, and deleteDocument removes the document
 * identified by path and dialogue id.
 */
interface DocumentQAActuator {
    //上传Doc
    fun upLoadFile(fileInfo: FileInfo, callback: RecommendQueryCallback): Boolean

    //解析并且回答
    fun documentQaStreaming(
        path: String,
        dialogueId: String,
        query: String,
        flymeOnResponseListener: FlymeOnResponseListener
    )

    //删除Doc
    fun deleteDocument(path: String, dialogueId: String): Boolean
}
