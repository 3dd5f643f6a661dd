/*
 * Splits a document into chunks whose size is measured in model tokens. The text is first cut into
 * sentence-sized pieces by DocumentBySentenceRegexSplitter, then pieces are appended to a running
 * buffer; once the buffer reaches the limit in both characters and tokens, the chunk built so far
 * is closed and the newest piece starts the next one. Token counts come from an IChat obtained in
 * the constructor. split() wraps the non-blank chunks as TextSegments and numbers them in an
 * "index" metadata entry.
 */
package com.alnovia.ai.edge.component.data.splitter;

import com.alnovia.ai.edge.component.AIEdge;
import com.alnovia.ai.edge.component.chat.utils.ChatMessageUtils;
import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.langchain4j.core.data.document.Document;
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter;
import com.alnovia.ai.edge.langchain4j.core.data.document.Metadata;
import com.alnovia.ai.edge.langchain4j.core.data.message.ChatMessage;
import com.alnovia.ai.edge.langchain4j.core.data.message.UserMessage;
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment;
import com.meizu.aiservice.algorithm.chat.IChat;
import com.meizu.aiservice.algorithm.chat.LlmChatMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TokenNumTextSplitter implements DocumentSplitter {
    private final String TAG = "TokenNumTextSplitter";
    /**
     * Largest segment size passed to the sentence splitter; overlap is zero, so pieces do not
     * repeat text.
     */
    private static final int MAX_SEGMENT_SIZE = 500;
    private int mChunkTokenNum = 250;
    private IChat mIchat;

    public TokenNumTextSplitter() {
        // mIchat may be null; getStringTokenLength then returns 0.
        mIchat = AIEdge.getFlymeAiModelProvider().getIChat(false, null);
    }

    public List<String> splitText(String text) {
        return splitText(text, mChunkTokenNum);
    }

    public TokenNumTextSplitter(int chunkTokensNum) {
        mIchat = AIEdge.getFlymeAiModelProvider().getIChat(false, null);
        this.mChunkTokenNum = chunkTokensNum;
    }

    public List<String> splitText(String text, int chunkTokensNum) {
        // Overwrites the stored limit, so later calls to splitText(text) reuse this value.
        mChunkTokenNum = chunkTokensNum;
        DocumentBySentenceRegexSplitter documentBySentenceRegexSplitter =
                new DocumentBySentenceRegexSplitter(MAX_SEGMENT_SIZE, 0);
        String[] paragraphs = documentBySentenceRegexSplitter.split(text);
        List<String> paragraphList = Arrays.asList(paragraphs);
        List<String> chunks = new ArrayList<>();
        StringBuilder tempParagraph = new StringBuilder();
        String currentChunk = "";
        for (int i = 0; i < paragraphList.size(); i++) {
            tempParagraph.append(paragraphList.get(i));
            // The cheap character-length test runs first, so the tokenizer is called only once the
            // buffer has at least mChunkTokenNum characters.
            if (tempParagraph.toString().length() >= mChunkTokenNum
                    && getStringTokenLength(tempParagraph.toString()) >= mChunkTokenNum) {
                chunks.add(currentChunk);
                tempParagraph = new StringBuilder(paragraphList.get(i));
                currentChunk = "";
            }
            currentChunk += paragraphList.get(i);
        }
        // Always adds the last chunk, so empty input yields [""].
        chunks.add(currentChunk);
        return chunks;
    }

    private int getStringTokenLength(String text) {
        try {
            if (mIchat == null) {
                return 0;
            }
            List<ChatMessage> chatMessages = List.of(new UserMessage(text));
            List<LlmChatMessage> llmChatMessages =
                    ChatMessageUtils.toRuntimeMessageList(chatMessages);
            return mIchat.calculateTokenLength(llmChatMessages);
        } catch (Exception e) {
            return 0;
        }
    }

    private final String INDEX = "index";

    public TextSegment createSegment(String text, Document document, int index) {
        // Copies the document metadata, so the "index" entry is not written into the source
        // document.
        Metadata newMetadata = document.metadata().copy().put(INDEX, String.valueOf(index));
        return TextSegment.from(text, newMetadata);
    }

    @Override
    public List<TextSegment> split(Document document) {
        List<String> texts = splitText(document.text());
        List<TextSegment> textSegments = new ArrayList<>();
        // Incremented only for kept chunks, so indexes stay contiguous after blank chunks are
        // skipped.
        AtomicInteger index = new AtomicInteger(0);
        for (String text : texts) {
            if (text == null || text.trim().isEmpty()) {
                LogUtils.e(TAG, "split() text is null or empty. continue");
            } else {
                textSegments.add(createSegment(text, document, index.getAndIncrement()));
            }
        }
        return textSegments;
    }
}
