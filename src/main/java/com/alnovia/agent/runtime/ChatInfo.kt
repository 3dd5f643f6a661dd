/*
 * Chat message model passed between components as a Parcelable. Most properties are var, so one
 * instance can be updated in place as its content, transfer state or chat state changes. Every
 * constructor property is open and marked @Transient.
 */
package com.alnovia.agent.runtime

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Open so subclasses can override its properties.
 */
@Parcelize
public open class ChatInfo(
    @Transient open var content: String,
    @Transient open val role: String,
    @Transient open var conversationId: String?,
    @Transient open val contentType: String?,
    @Transient open var transferState: Int,
    @Transient open val stream: Boolean,
    @Transient open val extra: Map<String,String>?,
    @Transient open var botVersion:String?,
    @Transient open var _id:Int,
    @Transient open var uid:String?,
    @Transient open var time: Long,
    @Transient open var chatState: Int,
    @Transient open var contentId: Int,
    @Transient open var isClearContext: Boolean
):Parcelable {
    /**
     * Leaves out time, chatState, contentId and isClearContext.
     */
    override fun toString(): String {
        return "ChatInfo(content='$content', role='$role', conversationId=$conversationId, contentType=$contentType, transferState=$transferState, stream=$stream, extra=$extra, botVersion=$botVersion, _id=$_id, uid=$uid)"
    }
}
