package com.alnovia.agent.runtime

import com.alnovia.standin.AgentService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The client side through each Proxy, the agent service stand-in behind each Stub. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AgentBinderTest {

    @Test
    fun sessionOpenedWithACallbackCarriesAChatBothWays() {
        val service = AgentService()
        val callback = object : IAgentCallback.Stub() {}
        // Building the Proxy directly, rather than through asInterface, sends the call through
        // transact even though the service is local.
        val session = IAgentManagerService.Stub.Proxy(service)
            .openAgentSession(SessionOption("a1", "key", 2, "Ann", "pkg"), callback)
        // single() also fails unless exactly one callback was stored.
        assertSame(callback, service.callbacks.single())
        // The returned session is wrapped again so that its own calls also cross the parcel
        // boundary.
        val remote = IAgentSession.Stub.Proxy(session.asBinder())
        assertEquals("a1", remote.agentId)
        assertEquals(2, remote.platForm)

        remote.chat(ChatRequestInfo(content = "hello", conversationId = "c1", _id = 5))
        val history = remote.loadLastChatHistory(2)
        assertEquals("a1", history.agentId)
        // Destructuring expects data to hold the request first and the reply second.
        val (request, reply) = history.data!!
        assertTrue(request is ChatRequestInfo)
        assertEquals("hello", request.content)
        reply as ChatReplyInfo
        assertEquals("Ann heard: hello", reply.content)
        // The reply's requestId echoes the request's _id of 5, and the reply keeps the
        // conversation id c1.
        assertEquals(5, reply.requestId)
        assertEquals("c1", reply.conversationId)
    }

    @Test
    fun registeredPluginHandsOutAbilityHandles() {
        val session = IAgentSession.Stub.Proxy(AgentService().openAgentSession(SessionOption("a1", "", 2, "", ""), null).asBinder())
        val plugin = IAgentPlugin.Stub.Proxy(session.getPluginHandle("search").asBinder())
        // Before register, asking for an ability gives null.
        assertNull(plugin.getAbilityHandle("web"))
        plugin.register()
        assertTrue(plugin.isRegister)
        val ability = plugin.getAbilityHandle("web")
        assertNotNull(ability)
        // Asking twice for the same name is expected to give the same handle object.
        assertSame(ability, plugin.getAbilityHandle("web"))
    }
}
