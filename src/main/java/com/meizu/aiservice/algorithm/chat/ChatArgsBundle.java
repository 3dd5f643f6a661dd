package com.meizu.aiservice.algorithm.chat;

import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;
import com.meizu.aiservice.api.task.AlgorithmTaskParam;
import com.meizu.aiservice.args.MultiImageBundle;

/**
 * The configs bundle of a chat generation: session, LoRA path, runtime args and images.
 */
public class ChatArgsBundle implements IArgsBundle {
    public static final String KEY_SESSION_ID = AlgorithmTaskParam.KEY_SESSION_ID;
    public static final String KEY_LORA = "lora";
    public static final String KEY_RUNTIME_ARGS = "runtime_args";
    public static final String KEY_EMBEDDING = "embedding";

    private final Bundle bundle = new Bundle();

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    public ChatArgsBundle setSessionId(String sessionId) {
        bundle.putString(KEY_SESSION_ID, sessionId);
        return this;
    }

    public ChatArgsBundle setLora(String loraPath) {
        bundle.putString(KEY_LORA, loraPath);
        return this;
    }

    /**
     * A null argument leaves the runtime args out, so the service uses its defaults.
     */
    public ChatArgsBundle setLLMRuntimeArgs(LlmRuntimeArgsBundle runtimeArgs) {
        if (runtimeArgs != null) {
            bundle.putBundle(KEY_RUNTIME_ARGS, runtimeArgs.getBundle());
        }
        return this;
    }

    /**
     * The images that the messages name (LlmChatMessage.addImage) by their keys in the bundle.
     */
    public ChatArgsBundle setEmbedding(MultiImageBundle images) {
        if (images != null) {
            bundle.putBundle(KEY_EMBEDDING, images.getBundle());
        }
        return this;
    }
}
