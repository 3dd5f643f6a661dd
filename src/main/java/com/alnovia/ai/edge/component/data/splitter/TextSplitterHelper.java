/*
 * Maps an integer splitter type to a DocumentSplitter instance. The two overloads hold the same
 * mapping: one takes the sizes as arguments and the other reads them from a SplitterConfig. Any
 * type code outside the five constants gets the same recursive splitter as
 * FIXED_CHARACTER_SPLIT_RECURSIVE.
 */
package com.alnovia.ai.edge.component.data.splitter;

import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter;

import java.util.ArrayList;
import java.util.List;

public class TextSplitterHelper {
    private static final String TAG = "TextSplitterHelper";

    /**
     * Type codes accepted by both getDocumentSplitter overloads; a new code needs a case in each
     * switch or it falls to the default.
     */
    public static final int FIXED_CHARACTER_SPLIT = 0;
    public static final int FIXED_CHARACTER_SPLIT_RECURSIVE = 1;
    public static final int FIXED_TOKEN_NUM_SPLIT = 2;
    public static final int RECURSIVE_CHARACTER_SPLIT = 3;
    public static final int EMBEDDING_BASED_SPLIT = 4;

    /**
     * Each branch uses only the arguments it needs: the token splitter ignores chunkOverlap, and
     * only the embedding splitter reads thresholdPercent, which may be null for the other types.
     */
    public static DocumentSplitter getDocumentSplitter(
            int type, int chunkSize, int chunkOverlap, Double thresholdPercent) {
        LogUtils.d(
                TAG,
                "getDocumentSplitter() type = "
                        + type
                        + ", chunkSize = "
                        + chunkSize
                        + ", chunkOverlap = "
                        + chunkOverlap
                        + ", thresholdPercent = "
                        + thresholdPercent);
        switch (type) {
            case FIXED_CHARACTER_SPLIT:
                return new FixedCharacterNumberSplitter(chunkSize, chunkOverlap);
            case FIXED_CHARACTER_SPLIT_RECURSIVE:
                return DocumentSplittersCustom.recursive(chunkSize, chunkOverlap);
            case FIXED_TOKEN_NUM_SPLIT:
                // chunkSize is used here as a token count, not a character count.
                return new TokenNumTextSplitter(chunkSize);
            case RECURSIVE_CHARACTER_SPLIT:
                {
                    // A fresh separator list is built on every call, so returned splitters do not
                    // share it.
                    List<String> separators = new ArrayList<>();
                    separators.add("。");
                    separators.add("，");
                    return new RecursiveCharacterTextSplitter(separators, chunkSize, chunkOverlap);
                }
            case EMBEDDING_BASED_SPLIT:
                return new EmbeddingBasedTextSplitter(thresholdPercent);
            default:
                // Unknown types, e.g. 7, fall back here and get the same splitter as type 1.
                return DocumentSplittersCustom.recursive(chunkSize, chunkOverlap);
        }
    }

    public static DocumentSplitter getDocumentSplitter(SplitterConfig splitterConfig) {
        // splitterConfig must be non-null, since toString() is called on it before anything else.
        LogUtils.d(TAG, "getDocumentSplitter() SplitterConfig = " + splitterConfig.toString());
        int type = splitterConfig.getType();
        switch (type) {
            case FIXED_CHARACTER_SPLIT:
                return new FixedCharacterNumberSplitter(
                        splitterConfig.getChunkSize(), splitterConfig.getChunkOverlap());
            case FIXED_CHARACTER_SPLIT_RECURSIVE:
                return DocumentSplittersCustom.recursive(
                        splitterConfig.getChunkSize(), splitterConfig.getChunkOverlap());
            case FIXED_TOKEN_NUM_SPLIT:
                return new TokenNumTextSplitter(splitterConfig.getChunkSize());
            case RECURSIVE_CHARACTER_SPLIT:
                {
                    List<String> separators = new ArrayList<>();
                    separators.add("。");
                    separators.add("，");
                    return new RecursiveCharacterTextSplitter(
                            separators, splitterConfig.getChunkSize(), splitterConfig.getChunkOverlap());
                }
            case EMBEDDING_BASED_SPLIT:
                return new EmbeddingBasedTextSplitter(splitterConfig.getThresholdPercent());
            default:
                return DocumentSplittersCustom.recursive(
                        splitterConfig.getChunkSize(), splitterConfig.getChunkOverlap());
        }
    }
}
