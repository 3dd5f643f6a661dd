/*
 * Replays a fixed answer string, plus an optional retrieved-content list, through the token-stream
 * callback API without calling any model. Each builder-style setter stores one handler and counts
 * how often it was called. start() logs any unexpected registration counts, then passes the
 * content list, the whole answer as one token, and a completion response wrapping the same text to
 * whichever handlers are set, in that order.
 */
package com.alnovia.ai.edge.component.chat;

import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage;
import com.alnovia.ai.edge.langchain4j.core.model.output.Response;
import com.alnovia.ai.edge.langchain4j.core.rag.content.Content;
import com.alnovia.ai.edge.langchain4j.main.service.TokenStream;

import java.util.List;
import java.util.function.Consumer;

/**
 * Default Answer
 */
public class FlymeDefaultAnswer implements TokenStream {

    private String TAG = "FlymeDefaultAnswer";
    private String mResponse;
    private List<Content> mRetrievedList;
    private Consumer<String> tokenHandler;
    private Consumer<List<Content>> contentsHandler;
    private Consumer<Response<AiMessage>> completionHandler;
    private Consumer<Throwable> errorHandler;

    public FlymeDefaultAnswer(String response) {
        // Passing null here means a registered onRetrieved handler receives null in start().
        this(response, null);
    }

    public FlymeDefaultAnswer(String response, List<Content> list) {
        mResponse = response;
        mRetrievedList = list;
    }

    /**
     * Registration counters read only by validateConfiguration; calling the same setter twice
     * replaces the handler but still raises its count to 2.
     */
    private int onNextInvoked;
    private int onCompleteInvoked;
    private int onRetrievedInvoked;
    private int ignoreErrorsInvoked;
    private int onErrorInvoked;

    /**
     * Logs an error for each handler that was registered an unexpected number of times.
     */
    private void validateConfiguration() {
        if (onNextInvoked != 1) {
            LogUtils.e(TAG, ("onNext must be invoked exactly 1 time"));
        }
        if (onCompleteInvoked > 1) {
            LogUtils.e(TAG, ("onComplete must be invoked at most 1 time"));
        }
        if (onRetrievedInvoked > 1) {
            LogUtils.e(TAG, ("onRetrieved must be invoked at most 1 time"));
        }
        // Calling both onError and ignoreErrors, or neither, makes this sum differ from 1, so it
        // is logged.
        if (onErrorInvoked + ignoreErrorsInvoked != 1) {
            LogUtils.e(TAG, ("One of onError or ignoreErrors must be invoked exactly 1 time"));
        }
    }

    @Override
    public TokenStream ignoreErrors() {
        // start() never invokes errorHandler, so clearing it here only matters through the
        // counter.
        this.errorHandler = null;
        ignoreErrorsInvoked++;
        return this;
    }

    @Override
    public TokenStream onComplete(Consumer<Response<AiMessage>> completionHandler) {
        this.completionHandler = completionHandler;
        onCompleteInvoked++;
        return this;
    }

    @Override
    public TokenStream onError(Consumer<Throwable> errorHandler) {
        this.errorHandler = errorHandler;
        onErrorInvoked++;
        return this;
    }

    @Override
    public TokenStream onNext(Consumer<String> tokenHandler) {
        this.tokenHandler = tokenHandler;
        onNextInvoked++;
        return this;
    }

    @Override
    public TokenStream onRetrieved(Consumer<List<Content>> contentsHandler) {
        this.contentsHandler = contentsHandler;
        onRetrievedInvoked++;
        return this;
    }

    /**
     * Use the default answer as the stream output.
     */
    @Override
    public void start() {
        // Validation only logs, so start still runs with whatever handlers are set.
        validateConfiguration();
        if (contentsHandler != null) {
            contentsHandler.accept(mRetrievedList);
        }
        if (tokenHandler != null) {
            // The full answer goes out as a single token, so a caller joining tokens gets exactly
            // mResponse.
            tokenHandler.accept(mResponse);
        }
        if (completionHandler != null) {
            completionHandler.accept(new Response<>(new AiMessage(mResponse)));
        }
    }
}
