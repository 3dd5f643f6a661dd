/*
 * Pairs a piece of retrieved text with its retrieval score. The text, given as a TextSegment or a
 * plain string, goes to the Content superclass. The score is kept as a boxed Double that may be
 * null and is never changed.
 */
package com.alnovia.ai.edge.component.knowledgebase.bean;

import androidx.annotation.NonNull;

import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment;
import com.alnovia.ai.edge.langchain4j.core.rag.content.Content;

public class RetrievalContent extends Content {
    private final Double mScore;

    public RetrievalContent(TextSegment textSegment, Double score) {
        super(textSegment);
        mScore = score;
    }

    public RetrievalContent(String text, Double score) {
        super(text);
        mScore = score;
    }

    public Double getScore() {
        return mScore;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrievalContent{mScore = "
                + mScore
                + " textSegment = "
                + textSegment()
                + "}";
    }
}
