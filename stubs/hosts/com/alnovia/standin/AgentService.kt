// Stand-in for the agent service app (another app, not here): the Stub side of
// IAgentManagerService. openAgentSession hands out an IAgentSession that keeps each chat sent to it
// with a reply made from it, and plugins (IAgentPlugin) that register and hand out an ability
// handle per name. Calls that nothing here answers fall to the interfaces' Default behaviour.
package com.alnovia.standin

import com.alnovia.agent.runtime.ChatHistoryInfo
import com.alnovia.agent.runtime.ChatInfo
import com.alnovia.agent.runtime.ChatReplyInfo
import com.alnovia.agent.runtime.ChatRequestInfo
import com.alnovia.agent.runtime.IAgentAbility
import com.alnovia.agent.runtime.IAgentCallback
import com.alnovia.agent.runtime.IAgentManagerService
import com.alnovia.agent.runtime.IAgentPlugin
import com.alnovia.agent.runtime.IAgentSession
import com.alnovia.agent.runtime.SessionOption

class AgentService : IAgentManagerService.Stub(), IAgentManagerService by IAgentManagerService.Default() {
    /** The callbacks handed in with openAgentSession, in order. */
    val callbacks = mutableListOf<IAgentCallback?>()

    override fun asBinder() = this

    override fun openAgentSession(option: SessionOption, callback: IAgentCallback?): IAgentSession {
        callbacks += callback
        return Session(option)
    }

    class Session(private val option: SessionOption) : IAgentSession.Stub(), IAgentSession by IAgentSession.Default() {
        private val chats = mutableListOf<ChatInfo>()
        private val plugins = HashMap<String, Plugin>()

        override fun asBinder() = this
        override fun getAgentId() = option.agentId
        override fun getPlatForm() = option.platform

        override fun chat(info: ChatRequestInfo) {
            chats += info
            chats += ChatReplyInfo(content = "${option.userName} heard: ${info.content}", conversationId = info.conversationId,
                agentId = option.agentId, platform = option.platform, requestId = info._id, isFinish = true)
        }

        override fun loadLastChatHistory(count: Int) = ChatHistoryInfo(option.agentId, chats.takeLast(count))

        override fun getPluginHandle(pluginName: String) = plugins.getOrPut(pluginName) { Plugin() }
    }

    class Plugin : IAgentPlugin.Stub(), IAgentPlugin by IAgentPlugin.Default() {
        private var registered = false
        private val abilities = HashMap<String, IAgentAbility>()

        override fun asBinder() = this
        override fun register() { registered = true }
        override fun unRegister() { registered = false }
        override fun isRegister() = registered

        override fun getAbilityHandle(abilityName: String): IAgentAbility? =
            if (registered) abilities.getOrPut(abilityName) { object : IAgentAbility.Stub() {} } else null
    }
}
