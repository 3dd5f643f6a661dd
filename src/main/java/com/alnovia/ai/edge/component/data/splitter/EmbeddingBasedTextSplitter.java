/*
 * Splits a document into chunks of related sentences. Text is cut into sentences by the regex
 * sentence splitter, each sentence is embedded on a thread pool, and TextEmbedderHelper.compare
 * scores every adjacent pair. A cut goes wherever a pair scores below a threshold read from the
 * sorted scores at a chosen fraction. split(Document) drives splitText and wraps the chunks as
 * indexed segments. Intermediate results live in instance fields that splitText resets on each
 * call, so calls on one instance must not overlap.
 */
package com.alnovia.ai.edge.component.data.splitter;

import com.alnovia.ai.edge.component.embedding.TextEmbedderHelper;
import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.langchain4j.core.data.document.Document;
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter;
import com.alnovia.ai.edge.langchain4j.core.data.document.Metadata;
import com.alnovia.ai.edge.langchain4j.core.data.embedding.Embedding;
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class EmbeddingBasedTextSplitter implements DocumentSplitter {

    private final String TAG = "EmbeddingBasedTextSplitter";
    /**
     * This is the fraction into the sorted scores where the threshold is read. It must be below 1
     * so the derived index stays inside the list.
     */
    private Double mThresholdPercent;
    private final static int MAX_SEGMENT_SIZE = 500; // 默认切分一次最大的字符数 : 500

    //切割后的句子
    private String[] mStrings;

    // 句子的嵌入
    private List<Embedding> mEmbeddingList = new ArrayList<>();

    // 决策阈值
    private Double mThreshold = 0.0;
    // 针对句子的相似度
    private List<CompletableFuture<Embedding>> mEmbeddingFutures = new ArrayList<>();
    private List<CompletableFuture<Double>> mFutures = new ArrayList<>();
    private List<Double> mSimilarities = new ArrayList<>();
    private List<Double> mOrderSimilarities = new ArrayList<>();
    private List<String> mOriginStrings = new ArrayList<>();

    // 最终切片文本
    private List<String> mFinalStrings = new ArrayList<>();
    /**
     * A fixed pool of 10 threads is shared by the embedding and scoring tasks of every call.
     */
    private ExecutorService mExecutorService;
    private DocumentBySentenceRegexSplitter splitter;

    public EmbeddingBasedTextSplitter() {
        this(0.4);
    }

    public EmbeddingBasedTextSplitter(Double thresholdPercent) {
        mThresholdPercent = thresholdPercent;
        mExecutorService = Executors.newFixedThreadPool(10); // 线程数可以根据系统资源配置
        splitter = new DocumentBySentenceRegexSplitter(MAX_SEGMENT_SIZE,0);
    }


    public List<String> splitText(String text) {
        return splitText(text, mThresholdPercent);
    }


    public List<String> splitText(String text, Double thresholdPercent) {
        // Overwrites the stored fraction, so later splitText(String) and split(Document) calls
        // reuse this value.
        mThresholdPercent = thresholdPercent;

        // 每次切分前重置上一次的中间结果
        mEmbeddingList = new ArrayList<>();
        mEmbeddingFutures = new ArrayList<>();
        mFutures = new ArrayList<>();
        mSimilarities = new ArrayList<>();
        mOrderSimilarities = new ArrayList<>();
        mFinalStrings = new ArrayList<>();

        //step 1  使用正则式分句工具，将字符串按标准分句原则分割成句子列表
        mStrings = splitter.split(text);
        mOriginStrings = Arrays.stream(mStrings).collect(Collectors.toList());
        if (mOriginStrings.isEmpty()) {
            return mFinalStrings;
        }

        // 分别将每一个句子转化成句子嵌入，保存在句子嵌入列表中。
        for (int i = 0; i < mStrings.length; i++) {
            CompletableFuture<Embedding> embedding
                    = CompletableFuture.supplyAsync(new EmbeddingFutureAnswer(mStrings[i]),
                    mExecutorService).whenComplete(new BiConsumer<Embedding, Throwable>() {
                @Override
                public void accept(Embedding embedding, Throwable throwable) {

                }
            });
            mEmbeddingFutures.add(embedding);

        }

        // Waiting in list order keeps mEmbeddingList aligned with sentence indices. A failed
        // embedding aborts the whole split with a RuntimeException.
        for (CompletableFuture<Embedding> tmp : mEmbeddingFutures) {
            try {
                mEmbeddingList.add(tmp.get());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // 计算前、后文本的余玄相似度。
        for (int i = 0; i < mEmbeddingList.size() - 1; ) {
            // Java evaluates arguments left to right, so get(i) reads before ++i advances it. This
            // gives pairs (0,1), (1,2) and so on: one score fewer than sentences.
            CompletableFuture<Double> similarities = CompletableFuture.supplyAsync(new FutureAnswer(mEmbeddingList.get(i), mEmbeddingList.get(++i)), mExecutorService).whenComplete(new BiConsumer<Double, Throwable>() {
                @Override
                public void accept(Double aDouble, Throwable throwable) {
                }
            });
            mFutures.add(similarities);
        }

        // Blocks until every scoring task finishes, so the get() calls below return without
        // waiting.
        CompletableFuture.allOf(mFutures.toArray(new CompletableFuture[0])).join();

        for (CompletableFuture<Double> tmp : mFutures) {
            try {
                mSimilarities.add(tmp.get());
                // The same score goes into a second list, so sorting that copy leaves
                // mSimilarities in pair order.
                mOrderSimilarities.add(tmp.get());
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }


        // 将相似度排序
        Collections.sort(mOrderSimilarities);

        // 计算切分点
        if (!mOrderSimilarities.isEmpty()) {
            // Scores sorted to [0.2, 0.5, 0.7, 0.9] with fraction 0.4 give index (int)1.6 = 1, so
            // the threshold is 0.5. One sentence yields no scores and no cuts.
            mThreshold = mOrderSimilarities.get((int) (mThresholdPercent * mOrderSimilarities.size()));
        }

        // 注意不要丢句子
        String tempStr = mOriginStrings.get(0);

        // 输出切片结果
        for (int i = 0; i < mSimilarities.size(); i++) {
            double sim = mSimilarities.get(i);
            // A score at or above the threshold appends sentence i+1 without a separator; below
            // it, the chunk closes. With threshold 0.5, scores [0.9, 0.2, 0.5] over s0..s3 give
            // s0s1 and s2s3.
            if (sim >= mThreshold) {
                tempStr += mOriginStrings.get(i + 1);
            } else {
                mFinalStrings.add(tempStr);
                tempStr = mOriginStrings.get(i + 1);
            }
        }
        // Adds the last open chunk, which the loop never flushes.
        if (!tempStr.isEmpty()) {
            mFinalStrings.add(tempStr);
        }

        return mFinalStrings;
    }

    private static final String INDEX = "index";
    public TextSegment createSegment(String text, Document document, int segmentIdx) {
        Metadata metadata = document.metadata().copy();
        metadata.put(INDEX,String.valueOf(segmentIdx));
        return TextSegment.from(text, metadata);
    }


    @Override
    public List<TextSegment> split(Document document) {
        LogUtils.d(TAG, "###split() start. document.text().length() = " + document.text().length());

        long time = System.currentTimeMillis();
        List<String> textList = splitText(document.text(), mThresholdPercent);
        List<TextSegment> segments = new ArrayList<>();
        // The counter advances only for kept chunks, so indexes run 0..n-1 with no gaps when blank
        // chunks are skipped.
        AtomicInteger integer = new AtomicInteger(0);
        for (String text : textList) {
            if (text == null || text.trim().isEmpty()) {
                LogUtils.e(TAG, "split() text is null or empty. continue");
                continue;
            }
            segments.add(createSegment(text, document, integer.getAndIncrement()));
        }
        LogUtils.d(TAG, "###split() end. segments.size() = " + segments.size() + " Cost-Time = " + (System.currentTimeMillis() - time) + " ms");
        return segments;
    }

    public class FutureAnswer implements Supplier<Double> {
        private Embedding embedding1, embedding2;

        public FutureAnswer(Embedding embedding1, Embedding embedding2) {
            this.embedding1 = embedding1;
            this.embedding2 = embedding2;
        }

        @Override
        public Double get() {
            return TextEmbedderHelper.compare(embedding1, embedding2);
        }
    }

    public class EmbeddingFutureAnswer implements Supplier<Embedding> {
        private String text;

        public EmbeddingFutureAnswer(String text) {
            this.text = text;
        }

        @Override
        public Embedding get() {
            return TextEmbedderHelper.embed(text);
        }
    }
}
