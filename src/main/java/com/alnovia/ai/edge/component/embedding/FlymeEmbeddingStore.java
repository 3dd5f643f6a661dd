/*
 * Embedding store interface with removal by numeric key and writing to a file as no-op defaults;
 * its static helpers delegate to the per-path usearch stores.
 */
package com.alnovia.ai.edge.component.embedding;

import com.alnovia.ai.edge.component.embedding.usearch.UsearchEmbeddingStore;
import com.alnovia.ai.edge.langchain4j.core.store.embedding.EmbeddingStore;

public interface FlymeEmbeddingStore<Embedded> extends EmbeddingStore<Embedded> {

    default void remove(long key) {
    }

    /**
     * Returns the cached store for that exact path string, creating and loading it on first
     * request.
     */
    static FlymeEmbeddingStore getEmbeddingStore(String indexPath) {
        return UsearchEmbeddingStore.getInstance(indexPath);
    }

    static void release() {
        UsearchEmbeddingStore.release();
    }

    /**
     * 序列化到文件
     */
    default void serializeToFile() {
    }
}
