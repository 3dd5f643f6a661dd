/*
 * Cuts a document's text into fixed-length character windows overlapping by chunkOverlap
 * characters. Each non-blank window becomes a text segment carrying the document's metadata plus
 * its position under "index".
 */
package com.alnovia.ai.edge.component.data.splitter;

import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.langchain4j.core.data.document.Document;
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter;
import com.alnovia.ai.edge.langchain4j.core.data.document.Metadata;
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FixedCharacterNumberSplitter implements DocumentSplitter {

    private int chunkSize; // 每片的固定字符数

    private int chunkOverlap; // 两片交叉部分的字符数

    private final String TAG = "FixedCharacterNumberSplitter";
    public FixedCharacterNumberSplitter(int chunkSize, int chunkOverlap) {
        this.chunkSize = chunkSize;
        this.chunkOverlap = chunkOverlap;
    }

    private final String INDEX = "index";
    public TextSegment createSegment(String text, Document document, int segmentIdx) {
        Metadata metadata = document.metadata().copy();
        metadata.put(INDEX,String.valueOf(segmentIdx));
        return TextSegment.from(text, metadata);
    }


    @Override
    public List<TextSegment> split(Document document) {
        LogUtils.d(TAG, "###split start. document.text().length() = " + document.text().length());
        long time = System.currentTimeMillis();
        List<String> textList = splitText(document.text());
        List<TextSegment> segments = new ArrayList<>();
        AtomicInteger integer = new AtomicInteger(0);
        for (String text : textList) {
            if (text == null || text.trim().isEmpty()) {
                LogUtils.e(TAG, "split() text is null or empty. continue");
                continue;
            }
            // Blank windows are skipped without using an index, so indexes stay contiguous.
            segments.add(createSegment(text,document,integer.getAndIncrement()));
        }
        LogUtils.d(TAG, "###split() end. segments.size() = " + segments.size() + " Cost-Time = " +(System.currentTimeMillis() - time) + " ms");
        return segments;
    }

    public List<String> splitText(String text) {
        List<String> strings = new ArrayList<>();
        int start = 0;
        int end = chunkSize;

        // Length 10, chunkSize 4 and overlap 1 give [0,4), [3,7) and [6,10); then end equals the
        // length and the loop stops. Empty text gives an empty list.
        while (start < text.length()) {
            end = Math.min(start + chunkSize, text.length());
            String chunk = text.substring(start, end);

            strings.add(chunk);
            // 最后一片已到文本末尾，不再回退重叠部分
            if (end == text.length()) {
                break;
            }
            // Steps back by the overlap for the next window. chunkSize must be greater than
            // chunkOverlap, or start never moves forward.
            start = end - chunkOverlap;
        }

        return strings;
    }
}
