package com.alnovia.agentapi

import android.os.Looper
import com.alnovia.agent.runtime.ChatReplyInfo
import com.alnovia.agent.runtime.ChatRequestInfo
import com.alnovia.agent.runtime.RequiredAction
import com.alnovia.agentapi.common.EventListener
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows.shadowOf

/** The app's side of a chat stream: records what reaches common.EventListener. */
class Recorder : EventListener {
    val replies = CopyOnWriteArrayList<ChatReplyInfo>()
    @Volatile var opened = 0
    @Volatile var closed = false
    @Volatile var failure: Pair<Int?, String?>? = null
    @Volatile var action: Pair<RequiredAction?, String>? = null

    override fun onOpen(chatRequestInfo: ChatRequestInfo) { opened++ }
    override fun onEvent(chatRequestInfo: ChatRequestInfo, chatReplyInfo: ChatReplyInfo) { replies += chatReplyInfo }
    override fun onClosed(chatRequestInfo: ChatRequestInfo) { closed = true }
    override fun onFailure(chatRequestInfo: ChatRequestInfo, code: Int?, message: String?) { failure = code to message }
    override fun onRequiresAction(chatRequestInfo: ChatRequestInfo, requiredAction: RequiredAction?, chatId: String) { action = requiredAction to chatId }

    /** The text of the streamed (event 0) replies. */
    val text get() = replies.filter { it.event == 0 }.joinToString("") { it.content }

    /** Waits up to 10 s for the stream to end (or for [done]), running the main looper meanwhile. */
    fun await(done: () -> Boolean = { closed || failure != null || action != null }): Recorder {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "stream did not end" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return this
    }
}
