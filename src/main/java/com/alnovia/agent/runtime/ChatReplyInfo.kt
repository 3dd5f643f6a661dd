/*
 * Holds one assistant reply as a Parcelable record that passes the shared chat fields to ChatInfo
 * and adds reply-only data such as the finish flag, fail code, like state, suggestions and fail
 * message. The predicate methods classify the reply by reading transferState with failCode or
 * chatType. transferState 3 paired with one specific failCode selects a failure kind, while
 * isFinish or transferState 2 or 3 ends the flow.
 */
package com.alnovia.agent.runtime

import kotlinx.parcelize.Parcelize

/**
 * Parcelize builds the parceling code from the primary-constructor properties only, so a field
 * declared in the class body would not survive being parceled.
 */
@Parcelize
class ChatReplyInfo(
    override var content: String,
    override val role: String = "assistant",
    override var conversationId: String? = null,
    override val contentType: String? = "text",
    override var transferState: Int = 0,
    override val stream: Boolean = true,
    override val extra: Map<String, String>? = null,
    override var botVersion: String? = null,
    override var _id: Int = 0,
    override var uid: String? = null,
    override var time: Long = System.currentTimeMillis(),
    override var chatState: Int = 1,

    override var contentId: Int = 0,
    override var isClearContext: Boolean = false,
    var agentId: String,
    var platform: Int,
    var isFinish: Boolean = false,
    var type: String = "",
    val seqId: Int = 0,
    val requestId: Int = 0,
    var index: Int = 0,
    var failCode: Int? = null,//上次失败code
    val event: Int? = null,
    var likeState: LikeState = LikeState.Normal,
    var serverId:String? =null,
    var chatType:String = "normal",
    var suggest:ArrayList<String>? =null,
    var failMessage:String? =null
) : ChatInfo(
    content,
    role,
    conversationId,
    contentType,
    transferState,
    stream,
    extra,
    botVersion,
    _id,
    uid,
    time,
    chatState,

    contentId,
    isClearContext
) {
    /**
     * 流程未结束
     */
    fun isTransferring(): Boolean {
        // The reply counts as transferring only when all three checks hold; for example, isFinish
        // false with transferState 0 gives true, while transferState 3 gives false even though
        // isFinish is still false.
        return !isFinish && this.transferState != 2 && this.transferState != 3
    }

    fun isSensitive(): Boolean {
        // A null failCode compares unequal to both codes, so a failed reply with no code is not
        // treated as sensitive.
        return this.transferState == 3 && (this.failCode == 198320 || this.failCode == 1983201)
    }

    fun isLlmSensitive(): Boolean {
        // This reads chatType alone, so it can be true even when transferState is not 3, unlike
        // the failCode checks around it.
        return this.chatType == "violation_input" || this.chatType == "violation_out"
    }

    /**
     * This check and isModeRateFirst both need transferState 3 and differ only in the failCode
     * they compare, 10007 here and 10006 there.
     */
    fun isModeRate(): Boolean {
        return this.transferState == 3 && this.failCode == 10007
    }

    fun isModeRateFirst(): Boolean {
        return this.transferState == 3 && this.failCode == 10006
    }

    /**
     * Like the checks below, this needs transferState 3 and an exact failCode match, so a null
     * failCode always gives false.
     */
    fun needUpdateToken(): Boolean {
        return this.transferState == 3 && this.failCode == 198302
    }

    fun needLogin(): Boolean {
        return this.transferState == 3 && this.failCode == 198301
    }
    fun isCanceled(): Boolean {
        return this.transferState == 3 && this.failCode == 10002
    }
    /**
     * The string leaves out isClearContext, suggest and failMessage, so logs built from it will
     * not show them.
     */
    override fun toString(): String {
        return "ChatReplyInfo(" + "content='" + content + '\'' +
                ", role='" + role + '\'' + ", conversationId=" + conversationId +
                ", contentType=" + contentType + ", transferState=" + transferState +
                ", stream=" + stream + ", extra=" + extra + ", botVersion=" + botVersion +
                ", _id=" + _id + ", uid=" + uid + ", time=" + time + ", chatState=" + chatState +
                ", contentId=" + contentId + ", agentId='" + agentId + '\'' + ", platform=" +
                platform + ", isFinish=" + isFinish + ", type='" + type + '\'' + ", seqId=" + seqId +
                ", requestId=" + requestId + ", index=" + index + ", failCode=" + failCode +
                ", event=" + event + ", likeState=" + likeState + ", serverId="+ serverId + ", chatType=" + chatType + ")"
    }
}
