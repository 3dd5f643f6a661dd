/*
 * Keeps vectors in an insertion-ordered map and answers a search by computing the metric's
 * distance from the query to every stored vector and sorting. capacity is only a high-water mark:
 * reserve, add and load raise it, destroy resets it, and nothing limits adds by it. save and load
 * share one flat format, so a file written by save restores the same keys, vectors and order.
 */
package com.alnovia.ai.edge.component.embedding.usearch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain in-memory vector index: vectors by integer key, exact search of the nearest keys by the
 * configured metric ("cos", "ip" or "l2sq"), saved to and loaded from one file. Vectors are kept
 * as 32-bit floats whatever the quantization.
 */
public class Index {
    private final String metric;
    private final int dimensions;
    private long capacity;
    /**
     * Insertion order is what save writes, and it breaks ties in search, since List.sort is
     * stable.
     */
    private final Map<Integer, float[]> vectors = new LinkedHashMap<>();

    private Index(String metric, int dimensions) {
        this.metric = metric;
        this.dimensions = dimensions;
    }

    public static class Config {
        private String metric = "cos";
        private int dimensions;

        public Config quantization(String quantization) {
            // Accepted and dropped, so every quantization builds the same index.
            return this;
        }

        public Config metric(String metric) {
            this.metric = metric;
            return this;
        }

        public Config dimensions(int dimensions) {
            this.dimensions = dimensions;
            return this;
        }

        public Index build() {
            return new Index(metric, dimensions);
        }
    }

    public int dimensions() {
        return dimensions;
    }

    public long capacity() {
        return capacity;
    }

    public void reserve(long capacity) {
        this.capacity = Math.max(this.capacity, capacity);
    }

    public void add(int key, float[] vector) {
        // Cloned, so later changes to the caller's array do not reach the index. An existing key
        // is replaced in place and keeps its old position in the order.
        vectors.put(key, vector.clone());
        capacity = Math.max(capacity, vectors.size());
    }

    /**
     * Null when the key is not in the index.
     */
    public float[] get(int key) {
        float[] vector = vectors.get(key);
        return vector == null ? null : vector.clone();
    }

    public boolean remove(int key) {
        return vectors.remove(key) != null;
    }

    /**
     * Up to count keys, nearest first.
     */
    public long[] search(float[] query, int count, boolean exact) {
        List<Map.Entry<Integer, float[]>> entries = new ArrayList<>(vectors.entrySet());
        // With cos and query (1,0), a stored (1,0) scores 0 and (0,1) scores 1, so their keys come
        // back in that order. A zero vector gives NaN under cos, which Double.compare sorts after
        // every number.
        entries.sort((a, b) -> Double.compare(distance(query, a.getValue()), distance(query, b.getValue())));
        // A count above the number of entries returns all keys.
        long[] keys = new long[Math.min(count, entries.size())];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = entries.get(i).getKey();
        }
        return keys;
    }

    private double distance(float[] a, float[] b) {
        double dot = 0, normA = 0, normB = 0, l2 = 0;
        // Runs over the query's length. Under ip a larger dot product is nearer, so dot 0.9 gives
        // 0.1. l2sq is the squared Euclidean distance, e.g. 2 for (1,0) against (0,1).
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            normA += a[i] * a[i];
            normB += b[i] * b[i];
            l2 += (a[i] - b[i]) * (a[i] - b[i]);
        }
        switch (metric) {
            case "ip":
                return 1 - dot;
            case "l2sq":
                return l2;
            default:
                return 1 - dot / Math.sqrt(normA * normB);
        }
    }

    public void save(String path) {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            // Layout, big-endian as DataOutputStream writes it: the entry count, then for each
            // entry its key, its length and its floats.
            out.writeInt(vectors.size());
            for (Map.Entry<Integer, float[]> entry : vectors.entrySet()) {
                out.writeInt(entry.getKey());
                out.writeInt(entry.getValue().length);
                for (float value : entry.getValue()) {
                    out.writeFloat(value);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void load(String path) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            // Runs only after the file has opened, so a missing file leaves the current vectors in
            // place.
            vectors.clear();
            for (int n = in.readInt(); n > 0; n--) {
                int key = in.readInt();
                float[] vector = new float[in.readInt()];
                for (int i = 0; i < vector.length; i++) {
                    vector[i] = in.readFloat();
                }
                vectors.put(key, vector);
            }
            capacity = Math.max(capacity, vectors.size());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Afterwards the index is empty with capacity 0 and can be filled again by add or load.
     */
    public void destroy() {
        vectors.clear();
        capacity = 0;
    }
}
