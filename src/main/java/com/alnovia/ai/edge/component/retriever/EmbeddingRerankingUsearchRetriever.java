/*
 * Answers a query through an embedding store that holds Long keys instead of text. The query is
 * embedded, the nearest keys are fetched, and their text segments are loaded from a TextDb before
 * optional reranking. maxResults is capped at 20 and serves both as the store's fetch count and as
 * the reranker's cap. Each result is a RetrievalContent carrying a score, taken from the reranker
 * when one was supplied and from the store otherwise. Keys with no stored record are dropped on
 * the non-rerank path but only logged on the rerank path.
 */
package com.alnovia.ai.edge.component.retriever;

import android.util.Log;

import com.alnovia.ai.edge.component.data.textDb.TextDb;
import com.alnovia.ai.edge.component.knowledgebase.bean.RetrievalContent;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class EmbeddingRerankingUsearchRetriever implements ContentRetriever {

    private final String TAG = "UsearchRetriever";
    /**
     * Matches carry Long keys that must resolve to records in textDb.
     */
    private final EmbeddingStore<Long> embeddingStore;

    private final EmbeddingModel embeddingModel;

    /**
     * Dereferenced without a null check whenever the store returns at least one match.
     */
    private final TextDb<TextSegment> textDb;
    private final double minScore;
    private final int maxResults;

    private boolean doRerank;

    private final FlymeRerankerModel rerankerModel;

    public EmbeddingRerankingUsearchRetriever(EmbeddingStore<Long> embeddingStore,
                                              EmbeddingModel embeddingModel,
                                              int maxResults, double minScore,
                                              FlymeRerankerModel rerankerModel,
                                              TextDb<TextSegment> textDb) {
        this.embeddingStore = embeddingStore;
        this.embeddingModel = embeddingModel;
        this.minScore = minScore;
        // Cap example: maxResults 50 becomes 20, while 5 stays 5.
        this.maxResults = Math.min(maxResults, 20);
        this.doRerank = false;
        this.rerankerModel = rerankerModel;

        // Reranking is on exactly when a reranker was supplied, and the flag does not change after
        // construction.
        if (rerankerModel != null) {
            this.doRerank = true;
        }

        this.textDb = textDb;
    }

    /**
     * Takes a raw EmbeddingStore, so its key type is unchecked at compile time; retrieve treats
     * every match's embedded value as a Long key.
     */
    public static EmbeddingRerankingUsearchRetriever from(EmbeddingStore embeddingStore,
                                                          EmbeddingModel embeddingModel,
                                                          int maxResults, double minScore,
                                                          FlymeRerankerModel rerankerModel,
                                                          TextDb<TextSegment> textDb
                                                          ) {
        return new EmbeddingRerankingUsearchRetriever(embeddingStore, embeddingModel, maxResults, minScore,
                rerankerModel, textDb);
    }

    /**
     * Resolves the matched keys to segments in match order, querying textDb twice: first for the
     * raw text, only to log which positions came back null, then for the records that are
     * returned.
     */
    private TextSegment[] getTextSegmentFromDb(List<EmbeddingMatch<Long>> matchingKeys) {
        Log.d(TAG, " matchingKeys: " + matchingKeys);
        List<Long> keys = matchingKeys.stream()
                .map(EmbeddingMatch::embedded)
                .collect(Collectors.toList());
        List<String> textSegmentsString = Arrays.asList(textDb.getRecordsText(keys));
        for (int i = 0; i < textSegmentsString.size(); i++) {
            if (textSegmentsString.get(i) == null) {
                Log.e(TAG, "rerankAll: textSegments[" + i + "] is null !!!!");
            }
        }

        // The returned array goes to the reranker unchanged, so null entries logged above are not
        // removed.
        return this.textDb.getRecords(keys);
    }

    @Override
    public List<Content> retrieve(Query query) {
        LogUtils.d(TAG, "###retrieve start: " +
                "query = " + query + " maxResults = " + maxResults + " minScore = " + minScore);
        if (embeddingStore == null || embeddingModel == null) {
            LogUtils.e(TAG, "findRelevant: embeddingStore == null || embeddingModel == null");
            return new ArrayList<>();
        }
        List<Content> relevantResults = new ArrayList<>();

        Embedding queryEmbedding = embeddingModel.embed(query.text()).content();

        LogUtils.d(TAG, "retrieve: EmbeddingModel.embed(query.text()).content();" +
                " result : Embedding.dimension() = " + queryEmbedding.dimension());
        // The candidate pool equals the capped maxResults, so the reranker reorders and filters
        // this set rather than choosing from a larger one.
        List<EmbeddingMatch<Long>> relevant =
                embeddingStore.findRelevant(queryEmbedding, maxResults, minScore);

        LogUtils.d(TAG, "retrieve: EmbeddingStore.findRelevant(embeddedText); result : " +
                "List<EmbeddingMatch<Long>> relevant.size = " + relevant.size() +
                " List<EmbeddingMatch<Long>> relevant = " + relevant);

        // With no matches the reranker and textDb are skipped, and the else branch maps the empty
        // list to an empty result.
        if (doRerank && relevant.size() > 0) {
            TextSegment[] textSegments = getTextSegmentFromDb(relevant);
            Collection<EmbeddingMatch<TextSegment>> embeddingMatchesReranker =
                    rerankerModel.rerankAll(query.text(), Arrays.stream(textSegments).collect(Collectors.toList()), maxResults, minScore);
            List<Double> scoreListFromReranker =
                    embeddingMatchesReranker.stream().map(EmbeddingMatch::score).collect(Collectors.toList());

            LogUtils.d(TAG, "retrieve: RerankerModel.rerankAll(); result : " +
                    "scoreListFromReranker.size = " + scoreListFromReranker.size() +
                    " scoreListFromReranker = " + scoreListFromReranker);

            // The cast keeps the element type Content; the score attached is the reranker's, not
            // the store's.
            relevantResults = embeddingMatchesReranker.stream()
                    .map(item -> (Content) new RetrievalContent(item.embedded(), item.score()))
                    .collect(Collectors.toList());

            LogUtils.d(TAG, "###retrieve end: EmbeddingMatch.embedded(); result : List<TextSegment> = "
                    + relevantResults);
        } else {
            // One getRecord call per match; a missing record maps to null and is filtered out, so
            // 3 matches with one absent record yield 2 results, still in store order.
            relevantResults = relevant.stream()
                    .map(item -> {
                        Long key = item.embedded();
                        TextSegment textSegments = this.textDb.getRecord(key);
                        return textSegments == null ? null : (Content) new RetrievalContent(textSegments, item.score());
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            LogUtils.d(TAG, "###retrieve end: EmbeddingMatch.embedded() && TextDb.getRecord(); result : List<TextSegment> = "
                    + relevantResults);
        }

        return relevantResults;
    }
}
