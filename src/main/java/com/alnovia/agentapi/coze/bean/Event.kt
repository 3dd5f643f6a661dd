/*
 * Event-name strings of a chat stream, kept as plain vals on a singleton object.
 */
package com.alnovia.agentapi.coze.bean

/**
 * These are val rather than const val, so Java callers reach them through getters on
 * Event.INSTANCE.
 */
object Event {
    val CONVERSATION_CHAT_CREATED: String = "conversation.chat.created"//创建对话
    val CONVERSATION_CHAT_INPROGRESS: String = "conversation.chat.in_progress"//服务端正在处理对话
    val CONVERSATION_MESSAGE_DELTA: String = "conversation.message.delta"//增量消息
    val CONVERSATION_MESSAGE_COMPLETED: String = "conversation.message.completed"//消息回复完成
    val CONVERSATION_CHAT_COMPLETED: String = "conversation.chat.completed"//对话完成
    val CONVERSATION_CHAT_REQUIRESACTION: String = "conversation.chat.requires_action"//插件消息
    val CONVERSATION_CHAT_FAILED: String = "conversation.chat.failed"//对话失败
    /**
     * Unlike the entries above, DONE and ERROR carry no conversation prefix.
     */
    val DONE: String = "done"//对话结束
    val ERROR: String = "error"//对话出错
}
