/*
 * Scores text segments against a query through a reranking binder from the model provider and
 * ranks them. rerankAll stores maxResults and minScore in fields, calls scoreAll, then keeps the
 * best segments at or above the threshold in descending score order. scoreAll trims flagged long
 * segments so query plus segment fit in 512 characters, sends them with the stored limits to the
 * binder, and widens the returned floats to Doubles. Because the limits live in fields, a direct
 * scoreAll call uses those from the last rerankAll, or 10 and 0.5 before any.
 */
package com.alnovia.ai.edge.component.model;

import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment;
import com.alnovia.ai.edge.langchain4j.core.model.output.Response;
import com.alnovia.ai.edge.langchain4j.core.model.scoring.ScoringModel;
import com.alnovia.ai.edge.langchain4j.core.store.embedding.EmbeddingMatch;
import com.meizu.aiservice.algorithm.reranking.IReranking;
import com.meizu.aiservice.api.bean.IntMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;
import java.util.stream.Collectors;

public class FlymeRerankerModel implements ScoringModel {

    public final static String TAG = "FlymeRerankerModel";

    private int mMaxResults = 10;
    private double mMinScore = 0.5;
    private FlymeAiModelProvider flymeAiModelProvider;

    private final static int MAX_RERANKING_TOKEN = 512;             //reranking token最大为512

    public FlymeRerankerModel(FlymeAiModelProvider flymeAiModelProvider) {
        this.flymeAiModelProvider = flymeAiModelProvider;
    }

    /**
     * Releases the reranking binder through the provider and always reports true.
     */
    public boolean closeModel() {
        flymeAiModelProvider.releaseReranking();
        return true;
    }

    /**
     * Does no work and always returns true.
     */
    public boolean configTextDb() {
        return true;
    }

    /**
     * Succeeds when the provider returns a binder; no reference is kept.
     */
    public boolean initModel() {
        LogUtils.d(TAG, "initModel: binder.getIReranking(false, null)");
        IReranking binder = flymeAiModelProvider.getIReranking(false, null);
        LogUtils.d(TAG, "initModel: binder.getIReranking(false, null); result = " + binder);

        return binder != null;
    }

    public List<EmbeddingMatch<TextSegment>> rerankAll(String query, List<TextSegment> textSegments, int maxResults, double minScore) {
        mMaxResults = maxResults;
        mMinScore = minScore;

        Response<List<Double>> scoreResult = scoreAll(textSegments, query);
        List<Double> scoreList = scoreResult.content();

        // A min-heap on score, whose head is always the weakest kept match and so the one dropped.
        Comparator<EmbeddingMatch<TextSegment>> comparator = Comparator.comparingDouble(EmbeddingMatch::score);
        Queue<EmbeddingMatch<TextSegment>> priorityQueue = new PriorityQueue<>(comparator);
        // Score i is paired with textSegments.get(i). Example: with scores [0.9, 0.4, 0.7, 0.8],
        // maxResults 2 and minScore 0.5, 0.4 is skipped and the heap holds 0.7 and 0.9. Adding 0.8
        // makes three and polls 0.7, leaving 0.9 and 0.8. With maxResults 0 every match is polled
        // at once, so the result is empty.
        for (int i = 0; i < scoreList.size(); i++) {
            Double score = scoreList.get(i);
            if (score >= minScore) {
                // Each match gets a random UUID as its id and no embedding.
                priorityQueue.add(new EmbeddingMatch<>(score, UUID.randomUUID().toString(), null, textSegments.get(i)));
                if (priorityQueue.size() > maxResults) {
                    priorityQueue.poll();
                }
            }
        }

        // The heap's iteration order is not sorted, so the copy is sorted ascending and then
        // reversed to put the highest score first.
        List<EmbeddingMatch<TextSegment>> result = new ArrayList<>(priorityQueue);
        result.sort(comparator);
        Collections.reverse(result);
        return result;
    }

    @Override
    public Response<List<Double>> scoreAll(List<TextSegment> textSegments, String query) {
        LogUtils.d(TAG, "###scoreAll start. query: " + query + " segments.size " + textSegments.size());
        long startTime = System.currentTimeMillis();
        List<Double> scoreList = new ArrayList<>();
        IReranking binder = flymeAiModelProvider.getIReranking(false, null);

        try {
            List<String> textSegmentStringList = textSegments.stream()
                    .map(TextSegment::text)
                    .collect(Collectors.toList());
            // Without a binder scoreList stays empty, and rerankAll then returns no matches.
            if (binder != null) {
                LogUtils.d(TAG, "scoreAll iReranking.calculateTokenLengthLimit() start.");
                IntMatrix intMatrix = binder.calculateTokenLengthLimit(query, textSegmentStringList);        //Tokenizer 长度校验
                LogUtils.d(TAG, "scoreAll iReranking.calculateTokenLengthLimit() end." +
                        "result : intMatrix[][].row = " + intMatrix.getMatrix().length
                        + " intMatrix[][].colum = " + (intMatrix.getMatrix().length > 0 ? intMatrix.getMatrix()[0].length : 0));

                // row[0] indexes the input text and row[2] == 1 flags it. A flagged text is cut
                // only when its length plus the query's exceeds 512, and then to 512 minus the
                // query length. Example: a 100-character query and a 600-character text leave 412
                // characters. A query over 512 characters makes the cut throw, and the catch
                // returns an empty list.
                List<String> newTextSegmentStringList = Arrays.stream(intMatrix.getMatrix())
                        .map(row -> {
                            String textSegmentString = textSegmentStringList.get(row[0]);
                            if (row[2] == 1 &&
                                    (textSegmentString.length() + query.length()) > MAX_RERANKING_TOKEN) {
                                //发生了截断
                                LogUtils.d(TAG, "scoreAll textSegment is over tokenLimit. intMatrix1 = " + Arrays.toString(row)
                                        + ", textSegment.length() = " + textSegmentString.length()
                                );
                                textSegmentString = textSegmentString.substring(0, MAX_RERANKING_TOKEN - query.length());
                            }

                            return textSegmentString;
                        })
                        .collect(Collectors.toList());

                LogUtils.d(TAG, "scoreAll iReranking.reranking() start.");
                long startTime1 = System.currentTimeMillis();
                float[] scores = binder.reranking(query, newTextSegmentStringList, mMaxResults, (float) mMinScore);
                LogUtils.d(TAG, "scoreAll iReranking.reranking() end. Cost-Time = " + (System.currentTimeMillis() - startTime1));

                // Widens each float score to double before boxing, keeping the binder's order.
                double[] doubles = new double[scores.length];
                for (int i = 0; i < scores.length; i++) {
                    doubles[i] = scores[i];
                }
                scoreList = Arrays.stream(doubles)
                        .boxed()
                        .collect(Collectors.toList());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "scoreAll() catch_Exception", e);
            // scoreList is only assigned as the try's last step, so a failure returns an empty
            // list.
            return Response.from(scoreList);
        }

        LogUtils.d(TAG, "###scoreAll end. Cost-Time = " + (System.currentTimeMillis() - startTime) + " ms."
                + " result : scoreList.size() = " + scoreList.size()
                + " scoreList: " + scoreList
        );
        return Response.from(scoreList);
    }
}
