package com.alnovia.ai.edge.langchain4j.main.spi.store.embedding.inmemory;

import com.alnovia.ai.edge.langchain4j.main.store.embedding.inmemory.InMemoryEmbeddingStoreJsonCodec;

/**
 * An SPI (Service Provider Interface) extension point for {@link InMemoryEmbeddingStoreJsonCodec}.
 */
public interface InMemoryEmbeddingStoreJsonCodecFactory {

    /**
     * Creates a {@link InMemoryEmbeddingStoreJsonCodec}.
     */
    InMemoryEmbeddingStoreJsonCodec create();
}
