/*
 * Turns documents into searchable segments. Documents are optionally transformed, split,
 * optionally transformed again as segments, and embedded in one batch. Then, one document at a
 * time, the segment texts go into the text database, and the returned segment ids become the keys
 * for that document's embeddings in a vector store. The store is either the one set on the
 * builder, used for every document, or one looked up from document metadata whenever the knowledge
 * base id changes. Grouping relies on each segment carrying its document's docId metadata.
 */
package com.alnovia.ai.edge.component.embedding;

import com.alnovia.ai.edge.component.data.textDb.TextDb;
import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.langchain4j.core.data.document.Document;
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter;
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentTransformer;
import com.alnovia.ai.edge.langchain4j.core.data.embedding.Embedding;
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment;
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegmentTransformer;
import com.alnovia.ai.edge.langchain4j.core.internal.ValidationUtils;
import com.alnovia.ai.edge.langchain4j.core.model.embedding.EmbeddingModel;
import com.alnovia.ai.edge.langchain4j.core.store.embedding.EmbeddingStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class TextDbEmbeddingStoreIngestor {
    private final String TAG = "TextDbEmbeddingStoreIngestor";
    private final DocumentTransformer documentTransformer;
    private final DocumentSplitter documentSplitter;
    private final TextSegmentTransformer textSegmentTransformer;
    private final EmbeddingModel embeddingModel;
    private final TextDb<TextSegment> textDb;
    /**
     * Not final and not set by the constructor; only the builder assigns it after construction. An
     * ingestor created directly through the constructor has null here and resolves stores per
     * knowledge base from document metadata.
     */
    private EmbeddingStore<Long> embeddingStore;

    /**
     * Splitter and model are required and fail fast when null. Both transformers may be null and
     * are then skipped in ingest. textDb is not checked here but is used for every document.
     */
    public TextDbEmbeddingStoreIngestor(
            DocumentTransformer documentTransformer,
            DocumentSplitter documentSplitter,
            TextSegmentTransformer textSegmentTransformer,
            EmbeddingModel embeddingModel,
            TextDb<TextSegment> textDb) {
        this.documentTransformer = documentTransformer;
        this.documentSplitter = ValidationUtils.ensureNotNull(documentSplitter, "documentSplitter");
        this.textSegmentTransformer = textSegmentTransformer;
        this.embeddingModel = ValidationUtils.ensureNotNull(embeddingModel, "embeddingModel");
        this.textDb = textDb;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private DocumentSplitter documentSplitter;
        private DocumentTransformer documentTransformer;
        private TextSegmentTransformer textSegmentTransformer;
        private EmbeddingModel embeddingModel;
        private EmbeddingStore<Long> embeddingStore;
        private TextDb<TextSegment> textDb;

        public Builder documentSplitter(DocumentSplitter documentSplitter) {
            this.documentSplitter = documentSplitter;
            return this;
        }

        public Builder documentTransformer(DocumentTransformer documentTransformer) {
            this.documentTransformer = documentTransformer;
            return this;
        }

        public Builder textSegmentTransformer(TextSegmentTransformer textSegmentTransformer) {
            this.textSegmentTransformer = textSegmentTransformer;
            return this;
        }

        public Builder embeddingModel(EmbeddingModel embeddingModel) {
            this.embeddingModel = embeddingModel;
            return this;
        }

        public Builder embeddingStore(EmbeddingStore<Long> embeddingStore) {
            this.embeddingStore = embeddingStore;
            return this;
        }

        public Builder textDb(TextDb<TextSegment> textDb) {
            this.textDb = textDb;
            return this;
        }

        public TextDbEmbeddingStoreIngestor build() {
            TextDbEmbeddingStoreIngestor ingestor = new TextDbEmbeddingStoreIngestor(documentTransformer,
                    documentSplitter, textSegmentTransformer, embeddingModel, textDb);
            // The store is set after construction because the constructor takes none; leaving it
            // null switches ingest to metadata-driven store lookup.
            ingestor.embeddingStore = embeddingStore;
            return ingestor;
        }
    }

    /**
     * 调用{@link DocumentSplitter#splitAll(List)}方法对document进行分割，得到TextSegment列表，
     * 调用{@link EmbeddingModel#embedAll(List)}方法对TextSegment列表进行Embedding 得到Embedding列表，
     * 调用{@link TextDb#insert(List, int, int)}方法对List（TextSegment）进行数据库存储
     * 调用{@link EmbeddingStore#addAll(List, List)}方法对embedding和id对进行索引存储。
     *
     * @param document 待预处理的document
     * @return 预处理得到的segment文本列表
     * 注意：embeddingStore存储的id与textDb存储的segmentId对应
     */
    public List<String> ingest(Document document) {
        return ingest(Collections.singletonList(document));
    }

    /**
     * 调用{@link DocumentSplitter#splitAll(List)}方法对document进行分割，得到TextSegment列表，
     * 调用{@link EmbeddingModel#embedAll(List)}方法对TextSegment列表进行Embedding 得到Embedding列表，
     * 调用{@link TextDb#insert(List, int, int)}方法对List（TextSegment）进行数据库存储
     * 调用{@link EmbeddingStore#addAll(List, List)}方法对embedding和id对进行索引存储
     *
     * @param documents 待预处理的document列表
     * @return 所有document预处理得到的segment文本列表
     */
    public List<String> ingest(List<Document> documents) {
        List<TextSegment> allSegments;

        LogUtils.d(TAG, "###ingest start: Document preprocessing start. List<Document>.size() = " + documents.size());
        if (documentTransformer != null) {
            // Replaces the working list, so the per-document loop below iterates the transformed
            // documents, and their docId metadata must match that carried by the split segments.
            documents = documentTransformer.transformAll(documents);
            LogUtils.d(TAG, "ingest: DocumentTransformer.transformAll(documents)");
        }

        LogUtils.d(TAG, "ingest: ###split() start ");
        long startTime = System.currentTimeMillis();
        // All documents are split in one call into a single list, which is regrouped later by
        // docId.
        allSegments = documentSplitter.splitAll(documents);
        long costTimeSplit = System.currentTimeMillis() - startTime;
        LogUtils.d(TAG, "ingest: ###split() end segments.size() =" + allSegments.size() + " Cost-Time = " + costTimeSplit + " ms");

        if (textSegmentTransformer != null) {
            allSegments = textSegmentTransformer.transformAll(allSegments);
            LogUtils.d(TAG, "ingest: TextSegmentTransformer.transformAll(segments)");
        }
        LogUtils.d(TAG, "ingest: Document preprocessing end.");

        LogUtils.d(TAG, "ingest: Document vectorization begin.");
        // One batch call embeds every segment; the loop below pairs embeddings.get(i) with
        // allSegments.get(i), so both lists must keep the same order and length.
        List<Embedding> embeddings = embeddingModel.embedAll(allSegments).content();
        LogUtils.d(TAG, "ingest: Document vectorization complete. result : List<Embedding>.size() = " + embeddings.size());

        List<String> result = new ArrayList<>();
        // lastKbId and store carry over between iterations, so consecutive documents of the same
        // knowledge base share one store lookup.
        String lastKbId = null;
        EmbeddingStore<Long> store = embeddingStore;
        for (Document document : documents) {
            // docId must be a numeric string: it is parsed as an int for the database insert, and
            // a null or non-numeric value throws NumberFormatException.
            String docId = document.metadata("docId");
            // Keeps this document's segments in split order. If two documents share a docId, each
            // of them picks up and inserts all segments of that id again.
            List<TextSegment> segments = allSegments.stream().filter(item -> Objects.equals(item.metadata("docId"), docId)).collect(Collectors.toList());
            List<String> segmentStrings = segments.stream().map(TextSegment::text).collect(Collectors.toList());

            //数据库存储，返回的segmentId作为索引中的key
            List<Long> segmentIds = textDb.insert(segmentStrings, Integer.parseInt(docId), 0);
            LogUtils.d(TAG, "ingest: Insert List<TextSegment.text> to database. result : List<segmentId>.size() = " + segmentIds.size());
            // Accumulates the texts of every document in iteration order; this list is what ingest
            // returns.
            result.addAll(segmentStrings);

            // 只取属于当前document的embedding，与segmentIds一一对应
            List<Embedding> docEmbeddings = new ArrayList<>();
            // Scans allSegments in the same order and with the same docId test as the segment
            // filter above, so the i-th embedding here lines up with the i-th text given to
            // insert; e.g. segments tagged [1, 2, 1] give document 1 the embeddings at positions 0
            // and 2.
            for (int i = 0; i < allSegments.size(); i++) {
                if (Objects.equals(allSegments.get(i).metadata("docId"), docId)) {
                    docEmbeddings.add(embeddings.get(i));
                }
            }

            //索引存储，未配置embeddingStore时，知识库变化时切换到对应路径的索引
            if (embeddingStore == null
                    && (store == null || !Objects.equals(document.metadata("knowledgeBaseId"), lastKbId))) {
                // Reached only when no store was configured and either none is resolved yet or
                // knowledgeBaseId differs from the previous document's; e.g. kb ids A, A, B
                // trigger two lookups. Only the id is compared, so a different embeddingStorePath
                // under the same id keeps the earlier store.
                lastKbId = document.metadata("knowledgeBaseId");
                String indexPath = document.metadata("embeddingStorePath");
                LogUtils.d(TAG, "ingest: embeddingStorePath =" + indexPath);
                // Missing metadata aborts with a RuntimeException after this document's database
                // insert has already run, while earlier documents remain stored and serialized.
                if (lastKbId == null || indexPath == null) {
                    throw new RuntimeException("metadata null:knowledgeBaseId: " + lastKbId + ", embeddingStorePath: " + indexPath);
                }
                // Returns the shared per-path instance, so the same path yields the same store
                // across calls and across ingestors.
                store = getEmbeddingStore(indexPath);
            }
            // Embeddings and ids go in as parallel lists; the usearch store adds nothing and logs
            // an error when their sizes differ.
            store.addAll(docEmbeddings, segmentIds);
            LogUtils.d(TAG, "ingest: EmbeddingStore.addAll(List<Embedding>, List<segmentId>);");
            // Persists after every document rather than once at the end, so documents already
            // processed are on disk if a later one fails.
            embeddingStoreSerialize(store);
            LogUtils.d(TAG, "ingest: FlymeEmbeddingStore.serializeToFile();");
            String str = "###ingest end: "
                    + "Result kbId = " + lastKbId
                    + " docId = " + docId
                    + " List<segmentId>.size =  \n" + segmentIds.size();
            LogUtils.d(TAG, str);
        }
        return result;
    }

    /**
     * 调用{@link DocumentSplitter#splitAll(List)}方法对document进行分割，得到TextSegment列表，
     * 调用{@link EmbeddingModel#embedAll(List)}方法对TextSegment列表进行Embedding 得到Embedding列表，
     * 调用{@link TextDb#insert(List, int, int)}方法对List（TextSegment）进行数据库存储
     * 调用{@link EmbeddingStore#addAll(List, List)}方法对embedding和id对进行索引存储
     *
     * @param documents 待预处理的document列表
     * @return 所有document预处理得到的segment文本列表
     */
    public List<String>ingest(Document... documents) {
        return ingest(Arrays.asList(documents));
    }

    /**
     * Only FlymeEmbeddingStore implementations can be written to a file; any other store is left
     * as is.
     */
    private void embeddingStoreSerialize(EmbeddingStore<Long> embeddingStore) {
        if (embeddingStore instanceof FlymeEmbeddingStore) {
            ((FlymeEmbeddingStore) embeddingStore).serializeToFile();
        }
    }

    /**
     * Delegates to the interface's static factory, which hands out the cached usearch store for
     * that path.
     */
    private EmbeddingStore<Long> getEmbeddingStore(String filepath) {
        return FlymeEmbeddingStore.getEmbeddingStore(filepath);
    }
}
