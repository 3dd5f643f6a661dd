// Stand-in for the agent-store, feedback and LLM servers that CozeClient, LlmClient and ApiManager
// call (they cannot be had here): one small HTTP server on 127.0.0.1 with an ephemeral port that
// answers every path the clients call, with replies built from each request and from what earlier
// requests stored. AgentServer().start() starts it and sets the system property aicy.server.url,
// so that NetImpl sends every request here. It is the app's server too (https://picker.example and the
// briefing workflow): the briefing configuration, the briefing composed from the request's cards, and
// the poll for a workflow's result.
package com.alnovia.standin

import com.alnovia.agentapi.coze.NetImpl
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

class AgentServer {

    /** One request as received. */
    class Req(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String) {
        val form: Map<String, String> by lazy { params(body) }
        val json: JsonObject by lazy { JsonParser.parseString(body).asJsonObject }
        fun header(name: String) = headers[name.lowercase()]
        fun arg(name: String) = query[name] ?: form[name]
    }

    private class Msg(val agentId: String, val text: String) { var read = false; var like = 0 }

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val ids = AtomicLong(1000)
    private val installed = ConcurrentHashMap.newKeySet<String>()
    private val agents = ConcurrentHashMap<Long, Map<String, String>>()
    private val history = ConcurrentHashMap<String, Msg>() // chat id -> answer
    private val conversations = ConcurrentHashMap.newKeySet<String>()
    private val pendingTools = ConcurrentHashMap<String, Array<String>>() // chat id -> conversation, agent, tool
    private val cancelled = ConcurrentHashMap.newKeySet<String>()
    private val answers = ConcurrentHashMap<String, String>() // LLM message id -> answer
    private val ratings = ConcurrentHashMap<String, String>()
    private val reports = CopyOnWriteArrayList<Map<String, String>>()
    private val workflows = ConcurrentHashMap<String, String>() // task id -> workflow reply

    /** The briefing configuration (BriefingConfig as JSON) handed to clients with an older version; null: none. */
    var config: JsonObject? = null

    /** Every request in the order received. */
    val received = CopyOnWriteArrayList<Req>()
    val url get() = "http://127.0.0.1:${http.address.port}/"

    fun start(): AgentServer {
        http.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        http.createContext("/") { handle(it) }
        http.start()
        System.setProperty(NetImpl.SERVER_URL_PROPERTY, url)
        return this
    }

    fun stop() {
        System.clearProperty(NetImpl.SERVER_URL_PROPERTY)
        http.stop(0)
    }

    private fun id(prefix: String) = "$prefix-${ids.incrementAndGet()}"

    private fun handle(ex: HttpExchange) {
        val r = Req(
            ex.requestMethod, ex.requestURI.path, params(ex.requestURI.rawQuery),
            ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() },
            String(ex.requestBody.readBytes())
        )
        received += r
        try {
            val p = r.path.removePrefix("/")
            when {
                p == "agent/oauth/chat" || p == "agent/oauth/chat/submit_tool_outputs" ->
                    if (r.header("access_token").isNullOrBlank()) reply(ex, 401, env(198301, "access_token is empty")) else sse(ex) { cozeChat(r, it) }
                p.startsWith("agent/") || p == "v4/co-help/accuse/feedback" -> reply(ex, 200, agentStore(p, r))
                p == "c/android/v2/llm/chat-messages" || p == "c/android/v2/llm/completion-messages" -> llm(ex, r)
                else -> llmRest(ex, p, r)
            }
        } catch (e: Exception) {
            reply(ex, 500, mapOf("code" to 500, "msg" to "$e", "message" to "$e", "status" to 500))
        } finally {
            ex.close()
        }
    }

    private fun reply(ex: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun env(code: Int = 200, msg: String = "success", value: Any? = null) =
        mapOf("code" to code, "msg" to msg, "value" to value)

    // ---- agent store: the envelope {code, msg, value} ----

    private fun agentStore(p: String, r: Req): Map<String, Any?> {
        val token = r.header("access_token")
        if (token != null && token.isBlank()) return env(198301, "access_token is empty")
        val id = r.arg("id") ?: ""
        return when (p) {
            "agent/oauth/chat/cancel" ->
                if (r.form["conversationId"] in conversations) {
                    cancelled += r.form["chatId"]!!
                    env(value = r.form["chatId"])
                } else env(404, "no conversation ${r.form["conversationId"]}")
            "agent/oauth/chat/history/unread" -> env(value = history.values.count { !it.read })
            "agent/oauth/chat/history/read/update" -> env(value = history.values.filter { it.agentId == id }.onEach { it.read = true }.size)
            "agent/oauth/chat/history/like/update" -> history[id]?.takeIf { it.agentId == r.form["agentId"] }
                ?.let { it.like = r.form["like"]!!.toInt(); env(value = it.like) } ?: env(404, "no chat $id")
            "agent/oauth/chat/history/delete" -> {
                val gone = history.entries.filter { it.value.agentId == id }.onEach { history.remove(it.key) }
                if (gone.isEmpty()) env(404, "no history of $id") else env(value = gone.size)
            }
            "agent/oauth/install/submit" -> env(value = installed.add(id))
            "agent/oauth/install/agent/check" -> env(value = mapOf("id" to id, "installed" to (id in installed)))
            "agent/oauth/install/delete" -> env(value = gson.fromJson(r.form["ids"], Array<String>::class.java).count { installed.remove(it) })
            "agent/oauth/install/recall/privacy" -> { installed.clear(); history.clear(); env() }
            "agent/public/detail" -> id.toLongOrNull()?.let { agents[it] }?.let { env(value = detail(id.toLong(), it) + ("installed" to (id in installed)) + ("uid" to r.arg("uid"))) }
                ?: env(404, "no agent $id")
            "agent/oauth/chat/coze/bot" -> env(value = gson.toJson(mapOf("botId" to "bot-$id", "cozeUserId" to "user-${token.hashCode()}", "key" to "key-$id", "connectorId" to "connector-$id")))
            "agent/oauth/builder/agent/check" -> env(value = mapOf("exists" to agents.containsKey(id.toLongOrNull() ?: -1), "installed" to (id in installed)))
            "agent/oauth/builder/agent/publish" -> {
                val agentId = id.toLongOrNull() ?: ids.incrementAndGet()
                agents[agentId] = r.form
                env(value = mapOf("id" to agentId))
            }
            "agent/oauth/builder/agent/delete" -> if (agents.remove(id.toLong()) != null) env(value = id) else env(404, "no agent $id")
            "agent/oauth/builder/agent/detail" -> agents[id.toLong()]?.let { env(value = mapOf("detail" to detail(id.toLong(), it))) } ?: env(404, "no agent $id")
            "agent/oauth/builder/content/get", "agent/oauth/builder/content/getIntroduction" -> {
                val name = r.arg("name")!!
                val description = r.arg("description") ?: ""
                val questions = (1..(r.arg("type")?.toInt() ?: 1)).associate { "$it" to "What can $name tell me, part $it?" }
                env(value = mapOf("description" to mapOf("description" to "$name: $description", "promptInfo" to "You are $name. $description",
                    "openingWords" to "Hello, I am $name.", "questionGuides" to questions)))
            }
            "agent/oauth/builder/content/getPortrait" -> env(value = mapOf("id" to (r.arg("name")!!.hashCode().toLong() and 0xffff), "url" to "${url}portraits/${r.arg("name")}.png"))
            "agent/oauth/builder/voices/get" -> env(value = mapOf("voices" to listOf("zh-CN" to "Xiaoyun", "en-US" to "Aria").mapIndexed { i, (lc, name) ->
                mapOf("id" to "voice-$i", "lc" to lc, "name" to name, "si" to "style-$i", "pa" to "${url}voices/$name.mp3") }))
            "agent/oauth/file/upload" -> {
                val name = Regex("filename=\"([^\"]*)\"").find(r.body)?.groupValues?.get(1) ?: return env(400, "no file")
                env(value = mapOf("id" to id("file"), "url" to "${url}files/$name"))
            }
            "v4/co-help/accuse/feedback" -> { reports += r.form; env(value = reports.size) }
            else -> env(404, "no path $p")
        }
    }

    /** The own-agent detail from what was published, JSON fields parsed where they hold JSON. */
    private fun detail(id: Long, f: Map<String, String>): Map<String, Any?> {
        fun obj(s: String?, key: String): JsonElement = runCatching { JsonParser.parseString(s).asJsonObject }.getOrNull() ?: JsonObject().apply { addProperty(key, s) }
        return mapOf("id" to id, "botName" to f["botName"], "description" to f["description"], "botIconUrl" to f["botIconUrl"],
            "botIconId" to f["botIconId"], "botUserName" to "user", "botCreateTime" to id, "botMode" to 0, "isPublic" to 1, "hot" to 0,
            "promptInfo" to obj(f["promptInfo"], "prompt"), "onboardingInfo" to obj(f["onboardingInfo"], "prologue"),
            "voiceData" to (runCatching { JsonParser.parseString(f["voiceData"]).asJsonArray }.getOrNull() ?: JsonArray()))
    }

    // ---- agent-store chat: text/event-stream of conversation events ----

    private fun sse(ex: HttpExchange, body: ((String?, Any) -> Unit) -> Unit) {
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        val out = ex.responseBody
        try {
            body { event, data ->
                val text = if (data is String) data else gson.toJson(data)
                out.write(((if (event != null) "event: $event\n" else "") + "data: $text\n\n").toByteArray())
                out.flush()
                Thread.sleep(20)
            }
        } catch (e: IOException) {
            // the client went away
        }
    }

    /**
     * The answer repeats the form's query word by word. A query "/tool words" asks the client to run
     * tool "tool" first, and the resumed turn answers with the tool's output. A blank query fails;
     * an unknown conversationId is an error event; a missing access_token an HTTP 401 envelope.
     */
    private fun cozeChat(r: Req, send: (String?, Any) -> Unit) {
        val f = r.form
        val resumed = f["toolOutputs"]?.let { pendingTools.remove(f["chatId"]) }
        var conv = resumed?.get(0) ?: f["conversationId"].orEmpty()
        if (conv.isNotEmpty() && conv !in conversations) return send("error", mapOf("code" to 198310, "msg" to "conversation_id $conv is invalid"))
        if (conv.isEmpty()) conv = id("conv").also { conversations += it }
        val agent = resumed?.get(1) ?: f["id"].orEmpty()
        val chatId = id("chat")
        val base = mapOf("conversation_id" to conv, "bot_id" to "bot-$agent", "chat_id" to chatId, "role" to "assistant")
        send("conversation.chat.created", base + mapOf("id" to chatId, "status" to "created"))
        send("conversation.chat.in_progress", base + mapOf("id" to chatId, "status" to "in_progress"))
        val query = f["query"].orEmpty()
        if (resumed == null && query.isBlank()) {
            return send("conversation.chat.failed", base + mapOf("id" to chatId, "status" to "failed", "last_error" to mapOf("code" to 4000, "msg" to "query is empty")))
        }
        if (resumed == null && query.startsWith("/")) {
            val tool = query.drop(1).substringBefore(' ')
            val call = mapOf("id" to "call-$chatId", "type" to "function", "function" to mapOf("name" to tool, "arguments" to gson.toJson(mapOf("q" to query.substringAfter(' ', "")))))
            pendingTools[chatId] = arrayOf(conv, agent, tool)
            send("conversation.message.completed", base + mapOf("id" to id("msg"), "type" to "function_call", "content" to gson.toJson(call)))
            send("conversation.chat.requires_action", base + mapOf("id" to chatId, "status" to "requires_action",
                "required_action" to mapOf("type" to "submit_tool_outputs", "submit_tool_outputs" to mapOf("tool_calls" to listOf(call)))))
            return send("done", "[DONE]")
        }
        val answer = if (resumed != null) {
            val outputs = JsonParser.parseString(f["toolOutputs"]).asJsonArray.joinToString(", ") { it.asJsonObject["output"].toString() }
            "${resumed[2]} says $outputs"
        } else "You said: $query"
        val msgId = id("msg")
        send("conversation.message.delta", base + mapOf("id" to id("msg"), "type" to "verbose", "content" to "thinking about $query"))
        for (word in answer.split(Regex("(?<= )"))) {
            if (chatId in cancelled) return
            send("conversation.message.delta", base + mapOf("id" to msgId, "type" to "answer", "content_type" to "text", "content" to word))
            history[chatId] = Msg(agent, (history[chatId]?.text ?: "") + word)
        }
        send("conversation.message.completed", base + mapOf("id" to msgId, "type" to "answer", "content" to answer))
        send("conversation.message.completed", base + mapOf("id" to id("msg"), "type" to "follow_up", "content" to "Tell me more about ${answer.substringAfterLast(' ')}"))
        send("conversation.chat.completed", base + mapOf("id" to chatId, "status" to "completed"))
        send("done", "[DONE]")
    }

    // ---- LLM server ----

    private val blocked = listOf("bomb", "poison")

    /**
     * The answer is built from the query and the inputs. A blocked word in the query is flagged
     * "input" and the answer replaced; one only in the inputs reaches the answer and is flagged
     * "output". A missing access_token fails with code 10003 (HTTP 401).
     */
    private fun llm(ex: HttpExchange, r: Req) {
        if (r.header("access_token").isNullOrBlank()) return reply(ex, 401, mapOf("code" to 10003, "message" to "access_token is invalid", "status" to 401))
        val body = r.json
        val query = body["query"]?.asString.orEmpty()
        val inputs = body["inputs"]?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.joinToString(" ") { it.value.asString }.orEmpty()
        val conv = body["conversation_id"]?.asString?.takeIf { it.isNotEmpty() } ?: id("conv")
        val messageId = id("msg")
        var answer = "About $query: $inputs".trim()
        val flag = when {
            blocked.any { query.contains(it) } -> "input"
            blocked.any { answer.contains(it) } -> "output"
            else -> "normal"
        }
        val base = mapOf("task_id" to id("task"), "id" to messageId, "message_id" to messageId, "conversation_id" to conv, "created_at" to 1)
        if (body["response_mode"]?.asString == "blocking") {
            answers[messageId] = answer
            return reply(ex, 200, base + mapOf("event" to "message", "answer" to answer, "metadata" to mapOf("moderation_flag" to flag)))
        }
        sse(ex) { send ->
            if (flag != "input") answer.split(Regex("(?<= )")).forEach { send(null, base + mapOf("event" to "message", "answer" to it)) }
            if (flag != "normal") {
                answer = "I cannot answer that."
                send(null, base + mapOf("event" to "message_replace", "answer" to answer))
            }
            answers[messageId] = answer
            send(null, base + mapOf("event" to "ping"))
            send(null, base + mapOf("event" to "message_end", "metadata" to mapOf("moderation_flag" to flag)))
        }
    }

    private fun llmRest(ex: HttpExchange, p: String, r: Req) {
        val feedback = Regex("v1/messages/([^/]+)/feedbacks").matchEntire(p)
        when {
            feedback != null -> {
                val messageId = feedback.groupValues[1]
                if (r.header("authorization").isNullOrBlank()) return reply(ex, 401, mapOf("message" to "no key"))
                if (!answers.containsKey(messageId)) return reply(ex, 404, mapOf("message" to "no message $messageId"))
                ratings[messageId] = r.json["rating"].asString
                reply(ex, 200, mapOf("result" to "success"))
            }
            p == "c/android/oauth/llmconfig/getSuggested" -> {
                val answer = answers[r.json["messageId"].asString]
                    ?: return reply(ex, 200, mapOf("code" to 404, "message" to "no message ${r.json["messageId"]}", "status" to 404))
                val words = answer.split(Regex("\\W+")).filter { it.length > 2 }.distinct().takeLast(3)
                reply(ex, 200, mapOf("code" to 200, "status" to 200, "value" to words.map { "What about $it?" }))
            }
            p == "c/android/oauth/encryptllm/submitTask" -> {
                val body = r.json
                if (body["client_app_id"]?.asString.isNullOrEmpty()) return reply(ex, 400, mapOf("code" to 400, "msg" to "client_app_id is missing"))
                if (r.header("access_token").isNullOrBlank()) return reply(ex, 200, mapOf("code" to 10003, "msg" to "access_token is invalid"))
                val task = id("task")
                val result = briefing(body["inputs"]) ?: gson.toJson(mapOf("type" to body["type"], "user" to body["user"], "inputs" to body["inputs"]))
                val workflow = mapOf("code" to 200, "msg" to "success", "value" to task, "task_id" to task, "workflow_run_id" to id("run"),
                    "data" to mapOf("id" to task, "workflow_id" to body["client_app_id"].asString, "status" to "succeeded",
                        "outputs" to mapOf("result" to result), "created_at" to 1, "finished_at" to 2, "elapsed_time" to 1.0,
                        "total_steps" to 1, "total_tokens" to result.length))
                workflows[task] = gson.toJson(workflow)
                reply(ex, 200, workflow)
            }
            p == "c/android/oauth/encryptllm/getTaskResult" -> {
                if (r.header("access_token").isNullOrBlank()) return reply(ex, 200, mapOf("code" to 10003, "msg" to "access_token is invalid"))
                reply(ex, 200, mapOf("code" to 200, "msg" to "success", "value" to workflows[r.arg("fid")]?.let { mapOf("requestResult" to it) }))
            }
            p == "android/unauth/aicyhousekeeper/getConfig" -> {
                val newer = config?.takeIf { it["version"].asString.toInt() > (r.arg("version")?.toIntOrNull() ?: 0) }
                reply(ex, 200, mapOf("code" to 200, "value" to newer))
            }
            else -> reply(ex, 404, mapOf("code" to 404, "msg" to "no path $p", "status" to 404))
        }
    }

    /**
     * The briefing workflow: when the inputs carry widgetData (the cards, each with name and desc),
     * the result is a BriefingGroup as the model writes it, a ```json block with one tip per card.
     */
    private fun briefing(inputs: JsonElement?): String? {
        val cards = inputs?.takeIf { it.isJsonObject }?.asJsonObject?.get("widgetData")?.asString ?: return null
        val data = JsonParser.parseString(cards).asJsonArray.map {
            val name = it.asJsonObject["name"].asString
            mapOf("name" to name, "tips" to "$name: ${it.asJsonObject["desc"].asString}", "action" to "more about $name", "title" to name)
        }
        return "```json\n" + gson.toJson(mapOf("data" to data, "prologue" to "Here is your day", "summary" to "${data.size} cards today")) + "\n```"
    }

    companion object {
        private fun params(s: String?): Map<String, String> =
            s.orEmpty().split('&').filter { '=' in it }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
    }
}
