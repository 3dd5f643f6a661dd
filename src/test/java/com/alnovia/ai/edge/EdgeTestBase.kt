/*
 * Gives every library test the same starting state. Before each test it nulls the library's static
 * singletons by reflection, drops the cached models and vector store, sets the chip model and
 * installs the algorithm-pool host. After each test it releases the pool client. Tests then call
 * init or initAll, which run AIEdge.init and pump the main looper until its listener settles, and
 * collect streamed output through Reply. await pumps the main looper while it waits, but waitFor
 * only sleeps, so callbacks posted to the main thread arrive only under await; both give up after
 * twenty seconds with an IllegalStateException.
 */
package com.alnovia.ai.edge

import android.app.Application
import android.os.Looper
import com.alnovia.ai.edge.component.AIEdge
import com.alnovia.ai.edge.component.chat.AssistantImpl
import com.alnovia.ai.edge.component.config.AIEdgeConfig
import com.alnovia.ai.edge.component.data.textDb.textDbSqlite.KnowledgeBaseDbHelpler
import com.alnovia.ai.edge.component.embedding.usearch.UsearchEmbeddingStore
import com.alnovia.ai.edge.component.knowledgebase.dao.DocumentDao
import com.alnovia.ai.edge.component.knowledgebase.dao.KnowledgeBaseDao
import com.alnovia.ai.edge.component.knowledgebase.dao.SegmentDao
import com.alnovia.ai.edge.component.knowledgebase.utils.KnowledgeBaseHelper
import com.alnovia.ai.edge.component.model.ModelManager
import com.alnovia.ai.edge.core.aiservice.FlymeAlgorithmPoolClient
import com.alnovia.ai.edge.component.model.FlymeOnResponseListener
import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage
import com.alnovia.ai.edge.langchain4j.core.model.output.Response
import com.alnovia.ai.edge.langchain4j.core.rag.content.Content
import host.algorithmpool.AlgorithmPoolHost
import host.algorithmpool.AlgorithmPoolService
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers

/**
 * Installs the algorithm-pool stand-in on a device whose processor runs the models on the device,
 * and starts each test with the library's process-wide state as a new process has it.
 */
abstract class EdgeTestBase {
    val app: Application = RuntimeEnvironment.getApplication()
    lateinit var host: AlgorithmPoolService
    /**
     * Every onError from init is appended here as code and algorithm list, including per-algorithm
     * errors that do not end init, so it accumulates across several init calls within one test.
     */
    val errors = mutableListOf<Pair<Int, List<String>?>>()

    @Before
    fun installHost() {
        // Nulling these statics makes the next access build each singleton, database helper and
        // context again, so nothing from an earlier test in the same JVM carries over.
        for ((owner, field) in listOf(AIEdge::class.java to "mFlymeAiModelProvider", AssistantImpl::class.java to "instance",
            KnowledgeBaseDbHelpler::class.java to "instance", DocumentDao::class.java to "mInstance",
            KnowledgeBaseDao::class.java to "mInstance", SegmentDao::class.java to "mInstance",
            KnowledgeBaseHelper::class.java to "mContext", KnowledgeBaseHelper::class.java to "textDb",
            KnowledgeBaseHelper::class.java to "dbHelper", KnowledgeBaseHelper::class.java to "embeddingStoreDir")) {
            ReflectionHelpers.setStaticField(owner, field, null)
        }
        // Cleared together with the helper's fields above, so both read as they would in a new
        // process.
        ReflectionHelpers.setStaticField(KnowledgeBaseHelper::class.java, "inited", false)
        ModelManager.instance.embeddingModel = null
        ModelManager.instance.rerankerModel = null
        // Released along with the two models above, so the next init opens the vector store again.
        UsearchEmbeddingStore.release()
        ShadowBuild.setSystemOnChipModel("SM8650")
        // Installed only after the reset, so the library binds to this test's host rather than to
        // state from an earlier test.
        host = AlgorithmPoolHost.install(app)
        // As on a device, unbinding does not call the client's onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
    }

    @After
    fun releaseClient() {
        FlymeAlgorithmPoolClient.INSTANCE.releaseClient(app)
    }

    /** Runs the main looper until the condition holds; the library answers there from its worker threads. */
    fun await(condition: () -> Boolean) {
        // The condition is checked before each pump, so one that already holds returns without
        // idling the looper.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idle runs the tasks already posted to the main looper, where the library delivers
            // its callbacks; the short sleep gives worker threads time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Waits for work on the library's worker threads, leaving the main looper's queue alone. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    /** AIEdge.init with the given models; the algorithms reported ready, or null on an overall error. */
    fun init(config: AIEdgeConfig): List<String>? {
        var result: List<String>? = null
        var done = false
        AIEdge.init(app, config, object : AIEdge.OnInitListener {
            override fun onError(errorCode: Int, errorMsg: String?, algorithmList: List<String>?) {
                errors += errorCode to algorithmList
                // An error that names algorithms is per model and does not end init; only a null
                // list does. For example, onError(code, ["chat"]) followed by
                // onSuccess(["embedding"]) returns ["embedding"], while an error with a null list
                // returns null because result is set only in onSuccess.
                done = done || algorithmList == null
            }

            override fun onSuccess(algorithmList: List<String>?) {
                result = algorithmList
                done = true
            }
        })
        // The listener is called on the main looper, so await and not waitFor must be used here.
        await { done }
        return result
    }

    /** Collects what a streamed reply hands the library's caller. */
    class Reply : FlymeOnResponseListener {
        /**
         * tokens gathers every streamed piece, while text holds only the final message from
         * onComplete, so a test can compare the two.
         */
        val tokens = StringBuilder()
        var text: String? = null
        var error: Throwable? = null
        var retrieved: List<Content>? = null

        override fun onNext(token: String) {
            tokens.append(token)
        }

        override fun onComplete(response: Response<AiMessage>) {
            text = response.content().text()
        }

        override fun onError(error: Throwable) {
            this.error = error
        }

        override fun onRetrieved(contentList: List<Content>) {
            retrieved = contentList
        }
    }

    /**
     * Loads the embedding, reranker and streaming chat models together, as the knowledge-base and
     * splitter tests need all three.
     */
    fun initAll(): List<String>? = init(
        AIEdgeConfig.Builder().useEmbeddingModel(true).useRerankerModel(true).useStreamingChatLanguageModel(true).build()
    )
}
