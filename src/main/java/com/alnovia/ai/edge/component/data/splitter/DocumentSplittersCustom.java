/*
 * Builds a recursive splitter chain that falls back from paragraphs to lines, then to regex-found
 * sentences, then to words, whenever a piece is still larger than maxSegmentSize.
 */
package com.alnovia.ai.edge.component.data.splitter;

import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter;
import com.alnovia.ai.edge.langchain4j.core.model.Tokenizer;
import com.alnovia.ai.edge.langchain4j.main.data.document.splitter.DocumentByLineSplitter;
import com.alnovia.ai.edge.langchain4j.main.data.document.splitter.DocumentByParagraphSplitter;
import com.alnovia.ai.edge.langchain4j.main.data.document.splitter.DocumentByWordSplitter;

public class DocumentSplittersCustom {
    public static DocumentSplitter recursive(int maxSegmentSize,
                                             int maxOverlapSize) {
        return recursive(maxSegmentSize,maxOverlapSize, null);
    }

    public static DocumentSplitter recursive(int maxSegmentSize,
                                             int maxOverlapSize,
                                             Tokenizer tokenizer) {
        // Every level gets the same size, overlap and tokenizer. With maxSegmentSize 500, a
        // paragraph of 1200 goes to the line splitter, and only lines still over 500 go down to
        // sentences and then words.
        return new DocumentByParagraphSplitter(
                maxSegmentSize,
                maxOverlapSize,
                tokenizer,
                new DocumentByLineSplitter(
                        maxSegmentSize,
                        maxOverlapSize,
                        tokenizer,
                        new DocumentBySentenceRegexSplitter(
                                maxSegmentSize,
                                maxOverlapSize,
                                tokenizer,
                                new DocumentByWordSplitter(maxSegmentSize,maxOverlapSize,tokenizer)
                        )
                )
        );
    }

}
