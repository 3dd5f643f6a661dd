/*
 * Computes text embeddings through an embedding binder obtained from the model provider. embedAll
 * takes the segment texts in order, splits them into batches of 337, and asks the binder per batch
 * which texts overflow its token limit. It cuts flagged long texts to 512 characters, then turns
 * each returned vector row into an Embedding appended to one list. embed reuses embedAll for a
 * single segment. Every response carries null token usage and finish reason OTHER, while initModel
 * and closeModel only check and release the binder.
 */
package com.alnovia.ai.edge.component.model;

import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.langchain4j.core.data.embedding.Embedding;
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment;
import com.alnovia.ai.edge.langchain4j.core.model.embedding.EmbeddingModel;
import com.alnovia.ai.edge.langchain4j.core.model.output.FinishReason;
import com.alnovia.ai.edge.langchain4j.core.model.output.Response;
import com.meizu.aiservice.algorithm.embedding.IEmbedding;
import com.meizu.aiservice.api.bean.IntMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class FlymeEmbeddingModel implements EmbeddingModel {
    private final String TAG = "FlymeEmbeddingModel";
    /**
     * Batch size for splitList; each binder call in embedAll sends at most this many texts.
     */
    private final static int BINDER_BUFFER_LIMIT_NUM = 337;

    /**
     * Compared with the text's character count and used as the cut length in characters.
     */
    private final static int MAX_EMBEDDING_TOKEN = 512;             //clip token最大为512

    private FlymeAiModelProvider flymeAIModelProvider;


    // 将ListA分为ListB， ListB内的元素个数为bufferMaxSize， ListB个数可能为多个，也可能为一个
    private List<List<String>> splitList(List<String> texts, int bufferMaxSize) {
        // An empty texts list gives an empty result. bufferMaxSize must be positive, or i never
        // advances. Each batch is a copy, so it is not a view of texts.
        List<List<String>> result = new ArrayList<>();

        // Example: 700 texts with bufferMaxSize 337 give batches of 337, 337 and 26, covering
        // indices 0-336, 337-673 and 674-699.
        for (int i = 0; i < texts.size(); i += bufferMaxSize) {
            // 确定当前子列表的结束位置
            int end = Math.min(i + bufferMaxSize, texts.size());
            // 创建当前范围的子列表，并将其添加到结果列表中
            List<String> subList = new ArrayList<>(texts.subList(i, end));
            result.add(subList);
        }

        return result;
    }


    public FlymeEmbeddingModel(FlymeAiModelProvider flymeAIModelProvider) {
        this.flymeAIModelProvider = flymeAIModelProvider;
    }

    /**
     * Releases the embedding binder through the provider and always reports true.
     */
    public boolean closeModel() {
        flymeAIModelProvider.releaseEembedding();
        return true;
    }

    @Override
    public Response<Embedding> embed(TextSegment textSegment) {
        Response<List<Embedding>> result = embedAll(Collections.singletonList(textSegment));

        // A null or empty result, for example when no binder is available, yields a 768-length
        // all-zero vector instead of throwing on get(0).
        if (result == null
                || result.content().isEmpty()) {
            return Response.from(new Embedding(new float[768]), null, FinishReason.OTHER);
        }

        return Response.from(result.content().get(0), result.tokenUsage(), result.finishReason());
    }

    @Override
    public Response<List<Embedding>> embedAll(List<TextSegment> list) {
        long startTime = System.currentTimeMillis();
        LogUtils.d(TAG, "###embedAll() start. List<TextSegment>.size = " + list.size());
        List<Embedding> response = new ArrayList<>();
        IEmbedding embedding = flymeAIModelProvider.getIEmbedding(false, null);

        // Without a binder the result is an empty list, which embed turns into its zero vector.
        if (embedding == null) {
            return Response.from(response, null, FinishReason.OTHER);
        } else {
            // Collectors.toList keeps encounter order even on a parallel stream, so allStringList
            // matches the input order.
            List<String> allStringList = list.parallelStream()
                    .map(TextSegment::text)
                    .collect(Collectors.toList());

            try {
                List<List<String>> result = splitList(allStringList, BINDER_BUFFER_LIMIT_NUM);
                LogUtils.d(TAG, "embedAll: splitList(allStringList.size = " + allStringList.size()
                        + ", bufferMaxSize = " + BINDER_BUFFER_LIMIT_NUM
                        + "); result : List<List<String>> size = " + result.size());
                for (int i = 0; i < result.size(); i++) {
                    List<String> batch = result.get(i);

                    LogUtils.d(TAG, "embedAll: IEmbedding.calculateTokenLengthLimit() start. list.size = " + batch.size());
                    IntMatrix intMatrix = embedding.calculateTokenLengthLimit(batch);
                    LogUtils.d(TAG, "embedAll: IEmbedding.calculateTokenLengthLimit() end. result : intMatrix[][].row = " + intMatrix.getMatrix().length
                            + " intMatrix[][].colum = " + (intMatrix.getMatrix().length > 0 ? intMatrix.getMatrix()[0].length : 0));
                    // The output follows the matrix rows, not the batch: row[0] picks the text
                    // from the batch and row[2] == 1 flags it. Example: a flagged 700-character
                    // text becomes its first 512 characters, while a flagged 400-character text is
                    // kept whole. A batch text with no matrix row is not embedded.
                    List<String> subList = Arrays.stream(intMatrix.getMatrix())
                            .map(row -> {
                                String textSegment = batch.get(row[0]);
                                if (row[2] == 1 &&
                                        textSegment.length() > MAX_EMBEDDING_TOKEN) {
                                    //发生了截断
                                    LogUtils.d(TAG, "embedAll: textSegment is over tokenLimit. intMatrix1 = " + Arrays.toString(row));
                                    textSegment = textSegment.substring(0, MAX_EMBEDDING_TOKEN);
                                }

                                return textSegment;
                            })
                            .collect(Collectors.toList());

                    LogUtils.d(TAG, "embedAll: IEmbedding.embedAll(subList) start. subList.size = " + subList.size());

                    long batchStartTime = System.currentTimeMillis();
                    float[][] floatMatrix = embedding.embedAll(subList).getMatrix();
                    LogUtils.d(TAG, "embedAll: IEmbedding.embedAll(subList) end. result: "
                            + " matrix[][].row = " + floatMatrix.length
                            + " matrix[][].colum = " + (floatMatrix.length > 0 ? floatMatrix[0].length : 0)
                            + " Cost-Time = " + (System.currentTimeMillis() - batchStartTime)
                            + " ms");
                    // Each matrix row becomes one Embedding, appended after those of earlier
                    // batches, so the response is ordered batch by batch.
                    for (int j = 0; j < floatMatrix.length; j++) {
                        float[] vector = floatMatrix[j];

                        Embedding embedding1 = Embedding.from(vector);

                        response.add(embedding1);
                    }

                }
            } catch (Exception e) {
                LogUtils.e(TAG, "embedAll() catch_Exception", e);
                // Returns the embeddings from batches that finished before the failure, so the
                // list can be shorter than the input.
                return Response.from(response, null, FinishReason.OTHER);
            }

            LogUtils.d(TAG, "###embedAll() end. response.size() = " + response.size()
                    + ". Cost-Time = " + (System.currentTimeMillis() - startTime) + " ms");

            return Response.from(response, null, FinishReason.OTHER);

        }
    }

    /**
     * Succeeds when the provider returns a binder; it only checks availability and keeps no
     * reference.
     */
    public boolean initModel() {
        LogUtils.d(TAG, "initModel: binder.getIEmbedding(false, null)");
        IEmbedding binder = flymeAIModelProvider.getIEmbedding(false, null);
        LogUtils.d(TAG, "initModel: binder.getIEmbedding(false, null); result = " + binder);

        return binder != null;
    }

}
