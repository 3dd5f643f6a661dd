/*
 * Stores vectors in an Index of 768 dimensions with the cos metric and f16 quantization, keyed by
 * long ids that the index receives as int. Instances are cached per index path in a static map.
 * getInstance creates an instance and loads the index from that path when a file exists there. The
 * index is built lazily by createIndex, which add, search and remove call first. It is written
 * back only by serializeToFile, while destroy and release free indexes without saving.
 */
package com.alnovia.ai.edge.component.embedding.usearch;

import com.alnovia.ai.edge.component.embedding.FlymeEmbeddingStore;
import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.langchain4j.core.data.embedding.Embedding;
import com.alnovia.ai.edge.langchain4j.core.store.embedding.EmbeddingMatch;
import com.alnovia.ai.edge.langchain4j.core.store.embedding.EmbeddingStore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsearchEmbeddingStore implements FlymeEmbeddingStore<Long> {
    private static final String TAG = "UsearchEmbeddingStore";
    final int dimensions = 768;
    final String metric = "cos";
    /**
     * Cache from index path to store: getInstance fills it, destroy removes one entry and release
     * empties it.
     */
    private static final Map<String, UsearchEmbeddingStore> mInstances
            = new HashMap<String, UsearchEmbeddingStore>();
    private Index index;
    /**
     * Guards createIndex, saveIndex and destroyIndex. The two counters below track the reserved
     * room and the element count, both starting from the capacity reported after loading.
     */
    private boolean initedIndex = false;
    private long reservedCapacity = 0;
    private long indexElemNum = 0;
    /**
     * Empty until reloadIndex sets it, which makes the first reloadIndex of a new instance take
     * the path-switch branch.
     */
    private String indexPath = "";

    @Override
    public String add(Embedding embedding) {
        // Nothing is stored; the empty string is returned for every call.
        LogUtils.e(TAG, "UsearchEmbeddingStore not support add(Embedding embedding)");
        return "";
    }

    @Override
    public String add(Embedding embedding, Long key) {
        // Returns null on success and an empty string on a dimension mismatch; addAll counts only
        // null as success.
        LogUtils.d(TAG, "add() embedding.dimension() = " + embedding.dimension() + " index.dimensions() = " + index.dimensions() + ", key=" + key);
        createIndex();
        // Makes room for one more vector; this runs per vector even when addAll already reserved
        // for the whole batch.
        reserveIndex(1);
        if (embedding.dimension() == index.dimensions()) {
            // The key is narrowed to int for the index, and the element counter grows by one.
            indexAdd(key.intValue(), embedding.vector(), 1);
        } else {
            LogUtils.e(TAG, "embedding dimension not match to index");
            return "";
        }
        return null;
    }

    @Override
    public void add(String id, Embedding embedding) {
        LogUtils.e(TAG, "UsearchEmbeddingStore not support add(String id, Embedding embedding)");
    }

    @Override
    public List<String> addAll(List embeddings) {
        LogUtils.e(TAG, "UsearchEmbeddingStore not support addAll(List list)");
        return new ArrayList<>();
    }

    @Override
    public List<String> addAll(List<Embedding> embeddings, List<Long> keys) {
        // Returns the string forms of the keys actually added. On a size mismatch nothing is added
        // and the list is empty; a vector whose dimension differs from the index is skipped while
        // the others still go in.
        LogUtils.d(TAG, "addAll() list<Embedding>.size() = " + embeddings.size() + ", keys.size() = " + keys.size());
        List<String> keyStrs = new ArrayList<>();
        if(embeddings.size() != keys.size()) {
            LogUtils.e(TAG, "addAll() list.size() != keys.size()");
            return keyStrs;
        }
        createIndex();
        // Reserves once for the batch; e.g. 100 counted, capacity 100 and a batch of 10 raise
        // capacity to 164 before the loop.
        reserveIndex(embeddings.size());
        for (int i = 0; i < keys.size(); i++) {
            if (add(embeddings.get(i), keys.get(i)) == null) {
                keyStrs.add(keys.get(i).toString());
            }
        }
        return keyStrs;
    }

    @Override
    public List<EmbeddingMatch<Long>> findRelevant(Embedding referenceEmbedding, int maxResults, double minScore) {
        createIndex();
        long[] keys = index.search(referenceEmbedding.vector(), maxResults, true);
        ArrayList<EmbeddingMatch<Long>> result = new ArrayList<>(maxResults);

        for (long key : keys) {
            // Reads the stored vector back from the index by key to score it and to build the
            // match.
            Embedding refEmb = Embedding.from(index.get((int) key));
            // The score is a plain dot product of query and stored vector over the stored vector's
            // dimension; e.g. query (1, 0) and stored (0.6, 0.8) score 0.6, kept only when
            // minScore is at most 0.6.
            double score = 0.0f;
            for (int i = 0; i < refEmb.dimension(); i++) {
                score += referenceEmbedding.vector()[i] * refEmb.vector()[i];
            }
            if (score >= minScore) {
                // Both the id string and the embedded value are the key, so callers map a match
                // back to its text row by segment id.
                EmbeddingMatch<Long> match = new EmbeddingMatch<Long>(score, String.valueOf(key), refEmb, key);
                result.add(match);
            }
            LogUtils.d(TAG, "findRelevant() key = " + key + " score = " + score);
        }
        return new ArrayList<EmbeddingMatch<Long>>(result);
    }

    @Override
    public void remove(String id) {
        // Ids must be decimal numbers; anything else throws NumberFormatException before the index
        // is touched.
        long key = Long.parseLong(id);
        remove(key);
    }

    @Override
    public void remove(long key) {
        createIndex();
        index.remove((int) key);
    }

    private UsearchEmbeddingStore() {
    }

    private void createIndex() {
        // Builds the index once per initialized lifetime. If indexPath names a regular file, its
        // contents are loaded; otherwise the index starts empty. Both counters are then set from
        // the capacity reported afterwards.
        if (!initedIndex) {
            index = new Index.Config()
                    .quantization("f16")
                    .metric(metric)
                    .dimensions(dimensions)
                    .build();
            if (Files.isRegularFile(Paths.get(indexPath))) {
                index.load(indexPath);
                LogUtils.d(TAG, "createIndex: load index from " + indexPath);
            }
            LogUtils.d(TAG, "index capacity: " + index.capacity());
            initedIndex = true;
            reservedCapacity = index.capacity();
            indexElemNum = index.capacity();
        }
    }

    /**
     * Frees the index and drops the cached instance without saving first, so additions not yet
     * serialized are lost; a later getInstance for that path loads from file again.
     */
    public static void destroy(EmbeddingStore store) {
        if (store instanceof UsearchEmbeddingStore) {
            UsearchEmbeddingStore usearchEmbeddingStore = (UsearchEmbeddingStore) store;
            usearchEmbeddingStore.destroyIndex();
            String path = usearchEmbeddingStore.indexPath;
            mInstances.remove(path);
        }
    }

    /**
     * Clearing initedIndex lets a later createIndex build a fresh index.
     */
    private void destroyIndex() {
        if (initedIndex) {
            LogUtils.d(TAG, "index.destroy()");
            index.destroy();
            initedIndex = false;
        }
    }

    public static UsearchEmbeddingStore getInstance(String indexPath) {
        LogUtils.d(TAG, "getInstance() indexPath = " + indexPath);
        // Looks up by the exact path string; a miss creates a store, loads the index for that path
        // and caches it.
        UsearchEmbeddingStore indexStore = mInstances.get(indexPath);
        if (indexStore == null) {
            indexStore = new UsearchEmbeddingStore();
            // On a new instance indexPath is empty, so reloadIndex saves nothing because no index
            // exists yet, sets the path, then creates or loads the index.
            indexStore.reloadIndex(indexPath);

            mInstances.put(indexPath, indexStore);
        }
        return indexStore;
    }

    private void indexAdd(int key, float[] vector, int size) {
        indexElemNum += size;
        LogUtils.d(TAG, "indexAdd() vector.length = " + vector.length + ", key = " + key + ", indexElemNum = " + indexElemNum);
        index.add(key, vector);
    }

    /**
     * Frees every cached index without saving it and empties the cache, so the next getInstance
     * for any path loads from file again.
     */
    public static void release() {
        LogUtils.d(TAG, "release()");
        for(UsearchEmbeddingStore store : mInstances.values()) {
            store.destroyIndex();
        }
        mInstances.clear();
    }

    /**
     * For the same path this only ensures the index exists. For a new path, the current index is
     * saved to its old path and freed, then the new path's index is created or loaded.
     */
    private UsearchEmbeddingStore reloadIndex(String indexPath) {
        if (this.indexPath.equals(indexPath)) {
            createIndex();
        } else {
            saveIndex();
            destroyIndex();
            this.indexPath = indexPath;
            createIndex();
        }
        return this;
    }

    /**
     * Grows only when the counted elements plus size exceed the reserved capacity, and then sets
     * capacity to the count plus 64; e.g. count 200, capacity 200 and size 1 give 264.
     */
    private void reserveIndex(int size) {
        if ((indexElemNum + size) > reservedCapacity) {
            reservedCapacity = indexElemNum + 64;
            index.reserve(reservedCapacity);
            LogUtils.i(TAG, "reserveIndex() new index capacity: " + index.capacity());
        }
    }

    /**
     * Writes to the current indexPath and does nothing while no index exists.
     */
    private void saveIndex() {
        if (initedIndex) {
            index.save(this.indexPath);
        }
    }

    @Override
    public void serializeToFile() {
        saveIndex();
    }
}
