/*
 * Turns a string into one embedding vector and compares two vectors. embed wraps the text in a
 * Document with empty metadata and runs an optional document transformer. It then splits the
 * result with a recursive splitter (chunk size 1024, overlap 0), runs an optional segment
 * transformer and embeds the first segment with the shared embedding model. The splitter and the
 * model are created lazily on first use and then reused by every later call.
 */
package com.alnovia.ai.edge.component.embedding

import com.alnovia.ai.edge.component.data.splitter.DocumentSplittersCustom
import com.alnovia.ai.edge.component.model.ModelManager
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.langchain4j.core.data.document.Document
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentTransformer
import com.alnovia.ai.edge.langchain4j.core.data.document.Metadata
import com.alnovia.ai.edge.langchain4j.core.data.embedding.Embedding
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegmentTransformer
import com.alnovia.ai.edge.langchain4j.core.model.embedding.EmbeddingModel
import com.alnovia.ai.edge.langchain4j.core.store.embedding.CosineSimilarity
import com.alnovia.ai.edge.langchain4j.core.store.embedding.RelevanceScore
import kotlin.jvm.JvmStatic

object TextEmbedderHelper {
    private const val TAG = "TextEmbedderHelper"

    /**
     * Both transformers are fixed at null, so the let blocks in embed never run and the document
     * goes straight to the splitter.
     */
    private val documentTransformer: DocumentTransformer? = null
    private val textSegmentTransformer: TextSegmentTransformer? = null

    private val documentSplitterLazy = lazy {
        DocumentSplittersCustom.recursive(1024, 0)
    }

    /**
     * The model is taken from ModelManager on first access, and the cast throws if that object is
     * not an EmbeddingModel.
     */
    private val embeddingModelLazy = lazy {
        ModelManager.instance.embeddingModel as EmbeddingModel
    }

    /**
     * get document splitter instance
     */
    private fun getDocumentSplitter(): DocumentSplitter {
        return documentSplitterLazy.value
    }

    /**
     * get text embedding model instance
     */
    private fun getEmbeddingModel(): EmbeddingModel {
        return embeddingModelLazy.value
    }

    /**
     * To embed a string for the outside world
     */
    @JvmStatic
    fun embed(text: String): Embedding {
        var document = Document(text, Metadata())
        documentTransformer?.let {
            document = it.transform(document)
            LogUtils.d(TAG, "embed: DocumentTransformer.transform(documents)")
        }
        var segments: List<TextSegment> = getDocumentSplitter().split(document)
        LogUtils.d(TAG, "embed: DocumentSplitter.split(documents). result : List<TextSegment>.size() = ${segments.size}")
        textSegmentTransformer?.let {
            segments = it.transformAll(segments)
            LogUtils.d(TAG, "embed: TextSegmentTransformer.transformAll(segments)")
        }
        LogUtils.d(TAG, "embed: Document preprocessing end.")
        // Only the first segment is embedded, so any text the splitter places after the first
        // chunk does not affect the result. If the splitter returns no segments, indexing
        // segments[0] throws here. A null response from the model throws at the !! on the next
        // line.
        LogUtils.d(TAG, "embed: Document vectorization begin. \nList<TextSegment>[0] = ${segments[0]}")
        val embeddings: Embedding = getEmbeddingModel().embed(segments[0])!!.content()
        LogUtils.d(TAG, "embed: Document vectorization end. result : embeddings = $embeddings")
        return embeddings
    }

    /**
     * To compare two embeddings
     */
    @JvmStatic
    fun compare(embeddingA: Embedding, embeddingB: Embedding): Double {
        LogUtils.d(TAG, "compare: embeddingA = $embeddingA, embeddingB = $embeddingB")
        val cosineSimilarity = CosineSimilarity.between(embeddingA, embeddingB)
        // The relevance score is only logged. The method returns the raw cosine similarity, not
        // this score.
        val score = RelevanceScore.fromCosineSimilarity(cosineSimilarity)
        LogUtils.d(TAG, "compare: result: cosineSimilarity = $cosineSimilarity, score = $score")
        return cosineSimilarity
    }
}
