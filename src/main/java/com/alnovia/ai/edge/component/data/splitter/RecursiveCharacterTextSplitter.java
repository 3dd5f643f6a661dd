package com.alnovia.ai.edge.component.data.splitter;

import com.alnovia.ai.edge.langchain4j.core.data.document.Document;
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter;
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text at the first separator that it holds, keeping the separator at the end of each piece,
 * and joins neighbouring pieces into chunks of at most chunkSize characters. A piece that is still
 * longer is split by the next separators in turn, and with none left it is cut every chunkSize
 * characters. A chunk starts with up to chunkOverlap characters of the one before when they fit.
 */
public class RecursiveCharacterTextSplitter implements DocumentSplitter {

    private final List<String> separators;

    private final int chunkSize;

    private final int chunkOverlap;

    public RecursiveCharacterTextSplitter(List<String> separators, int chunkSize, int chunkOverlap) {
        this.separators = separators;
        this.chunkSize = chunkSize;
        this.chunkOverlap = chunkOverlap;
    }

    @Override
    public List<TextSegment> split(Document document) {
        List<TextSegment> segments = new ArrayList<>();
        for (String text : splitText(document.text(), separators)) {
            if (!text.trim().isEmpty()) {
                segments.add(TextSegment.from(text,
                        document.metadata().copy().put("index", String.valueOf(segments.size()))));
            }
        }
        return segments;
    }

    private List<String> splitText(String text, List<String> seps) {
        List<String> chunks = new ArrayList<>();
        int i = 0;
        while (i < seps.size() && !text.contains(seps.get(i))) {
            i++;
        }
        if (i == seps.size()) {
            int step = Math.max(1, chunkSize - chunkOverlap);
            for (int start = 0; start < text.length(); start += step) {
                chunks.add(text.substring(start, Math.min(start + chunkSize, text.length())));
                if (start + chunkSize >= text.length()) {
                    break;
                }
            }
            return chunks;
        }
        String sep = seps.get(i);
        List<String> rest = seps.subList(i + 1, seps.size());
        StringBuilder current = new StringBuilder();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(sep, start);
            end = end < 0 ? text.length() : end + sep.length();
            String piece = text.substring(start, end);
            start = end;
            if (piece.length() > chunkSize) {
                if (current.length() > 0) {
                    chunks.add(current.toString());
                    current.setLength(0);
                }
                chunks.addAll(splitText(piece, rest));
            } else if (current.length() + piece.length() > chunkSize) {
                String last = current.toString();
                chunks.add(last);
                int overlap = Math.min(chunkOverlap, chunkSize - piece.length());
                current.setLength(0);
                current.append(last.substring(Math.max(0, last.length() - overlap))).append(piece);
            } else {
                current.append(piece);
            }
        }
        if (current.length() > 0) {
            chunks.add(current.toString());
        }
        return chunks;
    }
}
