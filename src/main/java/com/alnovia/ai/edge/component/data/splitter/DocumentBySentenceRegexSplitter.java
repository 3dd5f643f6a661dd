/*
 * Splits text at sentence boundaries found by SentenceRegexSplitter and plugs into the
 * hierarchical splitter, which packs sentences into segments of at most maxSegmentSize with up to
 * maxOverlapSize overlap. The shorter constructors pass null for the missing tokenizer or
 * sub-splitter.
 */
package com.alnovia.ai.edge.component.data.splitter;

import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter;
import com.alnovia.ai.edge.langchain4j.core.model.Tokenizer;
import com.alnovia.ai.edge.langchain4j.main.data.document.splitter.DocumentByWordSplitter;
import com.alnovia.ai.edge.langchain4j.main.data.document.splitter.HierarchicalDocumentSplitter;

public class DocumentBySentenceRegexSplitter extends HierarchicalDocumentSplitter {


    public DocumentBySentenceRegexSplitter(int maxSegmentSize, int maxOverlapSize) {
        this(maxSegmentSize, maxOverlapSize, null, null);
    }

    public DocumentBySentenceRegexSplitter(int maxSegmentSize, int maxOverlapSize, DocumentSplitter subSplitter) {
        this(maxSegmentSize, maxOverlapSize, null, subSplitter);
    }

    public DocumentBySentenceRegexSplitter(int maxSegmentSize, int maxOverlapSize, Tokenizer tokenizer) {
        this(maxSegmentSize, maxOverlapSize, tokenizer, null);
    }

    public DocumentBySentenceRegexSplitter(int maxSegmentSize, int maxOverlapSize, Tokenizer tokenizer, DocumentSplitter subSplitter) {
        super(maxSegmentSize, maxOverlapSize, tokenizer, subSplitter);
    }

    @Override
    public DocumentSplitter defaultSubSplitter() {
        // Used when no sub-splitter is given, to break sentences too long for one segment into
        // words with the same sizes and tokenizer.
        return new DocumentByWordSplitter(maxSegmentSize, maxOverlapSize, tokenizer);
    }

    @Override
    public String[] split(String text) {
        return SentenceRegexSplitter.splitSentence(text, true);
    }

    @Override
    public String joinDelimiter() {
        // With an empty delimiter, sentences are joined back exactly as the regex split returned
        // them, with no added space.
        return "";
    }
}
