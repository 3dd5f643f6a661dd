package com.meizu.aiservice.algorithm.chat;

import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.callback.SafeBundleCallback;

/**
 * Receives a streamed generation. Each "next" event carries a token, which is gathered into the
 * output and passed to onNext; the "done" event carries the result code and the token counts;
 * an exception (SafeBundleCallback) goes to onError.
 */
public abstract class ChatCallback extends IBundleCallback.Stub {
    public static final String KEY_EVENT = "event";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_RESULT = "result";
    public static final String KEY_PROMPT_TOKENS = "tokens.prompt";
    public static final String KEY_GENERATE_TOKENS = "tokens.generate";
    public static final String EVENT_NEXT = "next";
    public static final String EVENT_DONE = "done";
    /**
     * Result of a generation that stopped at its length limit; 0 is a normal stop.
     */
    public static final int RESULT_LENGTH = -1000;

    private final StringBuffer output = new StringBuffer();
    private volatile int result;
    private volatile int promptTokens;
    private volatile int generateTokens;

    @Override
    public void onCall(Bundle args) throws RemoteException {
        Exception exception = SafeBundleCallback.getException(args);
        if (exception != null) {
            onError(exception);
            return;
        }
        if (EVENT_DONE.equals(args.getString(KEY_EVENT))) {
            result = args.getInt(KEY_RESULT);
            promptTokens = args.getInt(KEY_PROMPT_TOKENS);
            generateTokens = args.getInt(KEY_GENERATE_TOKENS);
            onDone(getOutput());
        } else {
            String token = args.getString(KEY_TOKEN, "");
            output.append(token);
            onNext(token);
        }
    }

    public abstract void onNext(String token);

    public abstract void onError(Throwable throwable);

    /**
     * Called once with the whole gathered output.
     */
    public void onDone(String response) throws RemoteException {
    }

    public void clearOutput() {
        output.setLength(0);
    }

    public String getOutput() {
        return output.toString();
    }

    public int getResult() {
        return result;
    }

    public int getPromptTokens() {
        return promptTokens;
    }

    public int getGenerateTokens() {
        return generateTokens;
    }
}
