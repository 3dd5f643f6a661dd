/*
 * Answers a query with stored text segments. The query text is embedded, the nearest segments are
 * fetched from an embedding store, and, when a reranker was supplied, those candidates are
 * rescored against the query text before being returned as Content. The constructor fixes the mode
 * once: with a reranker it fetches a pool of 20 candidates and lets the reranker apply maxResults
 * and minScore, and without one it fetches exactly maxResults in the store's order. A null store
 * or embedding model yields an empty list.
 */
package com.alnovia.ai.edge.component.retriever;

import com.alnovia.ai.edge.component.model.FlymeRerankerModel;
import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.langchain4j.core.data.embedding.Embedding;
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment;
import com.alnovia.ai.edge.langchain4j.core.model.embedding.EmbeddingModel;
import com.alnovia.ai.edge.langchain4j.core.rag.content.Content;
import com.alnovia.ai.edge.langchain4j.core.rag.content.retriever.ContentRetriever;
import com.alnovia.ai.edge.langchain4j.core.rag.query.Query;
import com.alnovia.ai.edge.langchain4j.core.store.embedding.EmbeddingMatch;
import com.alnovia.ai.edge.langchain4j.core.store.embedding.EmbeddingStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class EmbeddingRerankingRetriever implements ContentRetriever {
    private final String TAG = "CommonRetriever";
    private final EmbeddingStore<TextSegment> embeddingStore;

    private final EmbeddingModel embeddingModel;
    /**
     * Applied twice when reranking, first as the store's similarity threshold and then again as
     * the reranker's threshold, so a candidate must pass both.
     */
    private final double minScore;
    /**
     * With a reranker this is the cap handed to rerankAll; without one it also becomes the store
     * fetch count.
     */
    private final int maxResults;

    // Number of candidates fetched from the store; larger when a reranker narrows them down afterwards.
    private int nearestCount;

    /**
     * True only when a reranker was given, and fixed after construction.
     */
    private boolean doRerank;

    private final FlymeRerankerModel rerankerModel;
    public EmbeddingRerankingRetriever(EmbeddingStore<TextSegment> embeddingStore,
                                       EmbeddingModel embeddingModel,
                                       int maxResults, double minScore,
                                       FlymeRerankerModel rerankerModel) {
        this.embeddingStore = embeddingStore;
        this.embeddingModel = embeddingModel;
        this.minScore = minScore;
        this.maxResults = maxResults;
        // The pool is 20 regardless of maxResults, so with a reranker maxResults 5 draws from 20
        // candidates, while maxResults 30 still asks the store for only 20.
        this.nearestCount = 20;
        this.doRerank = true;
        this.rerankerModel = rerankerModel;

        // Without a reranker the candidate pool shrinks to maxResults, so the store itself limits
        // the result size.
        if (rerankerModel == null) {
            doRerank = false;
            nearestCount = maxResults;
        }
    }

    /**
     * Takes a raw EmbeddingStore, so its element type is unchecked at compile time; retrieve reads
     * every match's embedded value as a TextSegment.
     */
    public static EmbeddingRerankingRetriever from(EmbeddingStore embeddingStore,
                                                  EmbeddingModel embeddingModel,
                                                  int maxResults, double minScore,
                                                  FlymeRerankerModel rerankerModel) {
        return new EmbeddingRerankingRetriever(embeddingStore, embeddingModel, maxResults, minScore, rerankerModel);
    }

    @Override
    public List<Content> retrieve(Query query) {
        LogUtils.d(TAG, "###retrieve start: " +
                "query = " + query + " maxResults = " + maxResults + " minScore = " + minScore);
        long start = System.currentTimeMillis();
        List<Content> relevantChunk = new ArrayList<>();
        List<EmbeddingMatch<TextSegment>> relevantResults;
        Embedding queryEmbedding;
        // Returns an empty list, never null, when a dependency is missing; a null reranker is
        // not treated as missing.
        if (embeddingStore == null || embeddingModel == null) {
            LogUtils.e(TAG, "findRelevant: embeddingStore == null || embeddingModel == null");
            return relevantChunk;
        }

        queryEmbedding = embeddingModel.embed(query.text()).content();

        LogUtils.d(TAG, "retrieve: EmbeddingModel.embed(query.text()).content(); result : " +
                "Embedding.dimension() = " + queryEmbedding.dimension());

        // nearestCount and minScore bound the candidate set, and the store's ordering is what the
        // non-rerank path returns.
        relevantResults = embeddingStore.findRelevant(queryEmbedding, nearestCount, minScore);

        // Segments keep store order and are what the reranker sees; the store scores are only
        // logged and are discarded when reranking.
        List<TextSegment> embeddedText = relevantResults.stream().map(EmbeddingMatch::embedded).toList();
        List<Double> scoreListFromStore = relevantResults.stream().map(EmbeddingMatch::score).toList();
        LogUtils.d(TAG, "retrieve: EmbeddingStore.findRelevant(embeddedText); result : "
                + "List<Double> scoreListFromStore.size = " + scoreListFromStore.size() +
                " scoreListFromStore = " + scoreListFromStore);

        // An empty candidate list skips the reranker call and falls through to the else branch,
        // which then yields an empty list.
        if (doRerank && relevantResults.size() > 0) {
            Collection<EmbeddingMatch<TextSegment>> embeddingMatchesReranker =
                    rerankerModel.rerankAll(query.text(), embeddedText, maxResults, minScore);
            List<Double> scoreListFromReranker = embeddingMatchesReranker.stream().map(EmbeddingMatch::score).toList();

            // Output follows the iteration order of the reranker's collection; reranker scores are
            // dropped here and appear only in the log.
            relevantChunk = embeddingMatchesReranker.stream()
                    .map(EmbeddingMatch::embedded)
                    .map(Content::from)
                    .collect(Collectors.toList());

            LogUtils.d(TAG, "###retrieve end. " +
                    "Cost-Time = " + (System.currentTimeMillis() - start) + " ms. " +
                    "result : scoreListFromReranker = " + scoreListFromReranker +
                    " List<EmbeddingMatch<TextSegment>> = " + embeddingMatchesReranker);
        } else {
            relevantChunk = relevantResults.stream()
                    .map(EmbeddingMatch::embedded)
                    .map(Content::from)
                    .collect(Collectors.toList());

            LogUtils.d(TAG, "###retrieve end. " +
                    "Cost-Time = " + (System.currentTimeMillis() - start) + "ms. "
                    + "result : List<EmbeddingMatch<TextSegment>> = " + relevantResults);

        }

        return relevantChunk;
    }
}
