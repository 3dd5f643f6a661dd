package com.alnovia.ai.edge.langchain4j.main.store.embedding.inmemory;

import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment;

/**
 * A service interface for serializing and deserializing {@link InMemoryEmbeddingStore} to and from a JSON string.
 */
public interface InMemoryEmbeddingStoreJsonCodec {

    /**
     * Serializes an {@link InMemoryEmbeddingStore} to a JSON string.
     *
     * @param store the {@link InMemoryEmbeddingStore} to be serialized
     * @return the JSON string representation of the {@link InMemoryEmbeddingStore}
     */
    String toJson(InMemoryEmbeddingStore<?> store);

    /**
     * Deserializes a JSON string to an {@link InMemoryEmbeddingStore}.
     *
     * @param json the JSON string to be deserialized
     * @return the {@link InMemoryEmbeddingStore} object
     */
    InMemoryEmbeddingStore<TextSegment> fromJson(String json);
}
