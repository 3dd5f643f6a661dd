/*
 * Adapts an on-device chat service to the StreamingChatLanguageModel interface. Every public
 * generate overload funnels into one private generate, which picks a text or vision chat binder
 * from the model provider, converts the messages, and calls generateIn with a callback that
 * forwards each streamed token to the handler. After generateIn returns, the outcome token and the
 * callback's totals decide between onError and onComplete. Session id, LoRA path, runtime args and
 * image bundle are fixed per instance, usually through the Builder.
 */
package com.alnovia.ai.edge.component.model;

import android.util.Log;

import com.alnovia.ai.edge.component.AIEdge;
import com.alnovia.ai.edge.component.chat.utils.ChatMessageUtils;
import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.langchain4j.core.agent.tool.ToolSpecification;
import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage;
import com.alnovia.ai.edge.langchain4j.core.data.message.ChatMessage;
import com.alnovia.ai.edge.langchain4j.core.model.StreamingResponseHandler;
import com.alnovia.ai.edge.langchain4j.core.model.chat.StreamingChatLanguageModel;
import com.alnovia.ai.edge.langchain4j.core.model.output.FinishReason;
import com.alnovia.ai.edge.langchain4j.core.model.output.Response;
import com.alnovia.ai.edge.langchain4j.core.model.output.TokenUsage;
import com.meizu.aiservice.algorithm.chat.ChatArgsBundle;
import com.meizu.aiservice.algorithm.chat.ChatCallback;
import com.meizu.aiservice.algorithm.chat.IChat;
import com.meizu.aiservice.algorithm.chat.LlmChatMessage;
import com.meizu.aiservice.algorithm.chat.LlmRuntimeArgsBundle;
import com.meizu.aiservice.api.task.AlgorithmToken;
import com.meizu.aiservice.args.MultiImageBundle;

import java.util.Collections;
import java.util.List;

public class FlymeEdgeStreamingChatModel implements StreamingChatLanguageModel {
    private static final String TAG = "FlymeAIServiceChatModel";
    private final String mSessionId;
    private final LlmRuntimeArgsBundle mLLMRuntimeArgs;
    private final MultiImageBundle mMultiImageBundle;
    private final boolean mUseVLM;
    private final String mLoraPath;
    /**
     * Looked up once when the instance is created; each generate call then asks this provider for
     * its chat binder.
     */
    private final FlymeAiModelProvider mModelProvider =
            AIEdge.getFlymeAiModelProvider();


    /**
     * Wraps the single specification in a one-element list and passes both forms to the shared
     * private generate.
     */
    @Override
    public void generate(List<ChatMessage> messages, ToolSpecification toolSpecification,
                         StreamingResponseHandler<AiMessage> handler) {
        generate(messages,
                Collections.singletonList(toolSpecification),
                toolSpecification,
                handler);
    }

    /**
     * Plain chat without tools, so both tool arguments are null.
     */
    @Override
    public void generate(List<ChatMessage> messages,
                         StreamingResponseHandler<AiMessage> handler) {
        generate(messages, null,
                null, handler);
    }

    /**
     * Reports only through the handler: an exception from any step inside the try, including
     * message conversion and generateIn, is logged and passed to onError.
     */
    private void generate(List<ChatMessage> messages,
                          List<ToolSpecification> toolSpecifications,
                          ToolSpecification toolSpecification,
                          StreamingResponseHandler<AiMessage> handler) {
        try {
            LogUtils.d(TAG, "generate: messages = " + messages);
            IChat chat;
            // mUseVLM selects the vision binder, which the later VLM block pairs with the image
            // bundle; otherwise the text binder is used.
            if (mUseVLM) {
                chat = mModelProvider.getVLMIChat(false, null);
            } else {
                chat = mModelProvider.getIChat(false, null);
            }

            // When no chat binder is available, this logs, reports the error to the handler and
            // returns.
            if (chat == null) {
                LogUtils.e(TAG, "flyme ai service not connected");
                handler.onError(new Throwable("flyme ai service not connected"));
                return;
            }
            // Converted before the callback is built, so a conversion failure lands in the catch
            // below.
            List<LlmChatMessage> runtimeMessages = ChatMessageUtils.toRuntimeMessageList(messages);

            // Forwards streamed tokens and errors to the handler as they arrive; the full output
            // and token counts are read from this same object after generateIn returns.
            ChatCallback chatCallback = new ChatCallback() {
                @Override
                public void onError(Throwable throwable) {
                    handler.onError(throwable);
                    LogUtils.e(TAG, "onError: " + throwable);
                }

                @Override
                public void onNext(String token) {
                    handler.onNext(token);
                    LogUtils.d(TAG, "onNext: " + token);
                }
            };
            // Carries a result code, reason code and reason, which are checked right after
            // generateIn returns.
            AlgorithmToken token = new AlgorithmToken();
            ChatArgsBundle chatArgsBundle =
                    new ChatArgsBundle()
                            .setSessionId(mSessionId)
                            .setLora(mLoraPath)
                            .setLLMRuntimeArgs(mLLMRuntimeArgs);
            // The VLM path attaches the image bundle and, when runtime args are given, sets max
            // length to 2048. It does this on the runtime args object held by this instance, so
            // the value stays set for later calls too.
            if (mUseVLM) {
                chatArgsBundle.setEmbedding(mMultiImageBundle);
                if (mLLMRuntimeArgs != null) {
                    mLLMRuntimeArgs.setMaxLength(2048);
                }
                Log.e(TAG, "runtimeMessages.size=" + runtimeMessages.size());

                // With more than one message the image entry goes on index 1, otherwise on index
                // 0. For example, in [system, user, assistant] the user message is marked, not the
                // last one. An empty list throws here, and the catch reports it through onError.
                LlmChatMessage runtimeMessage =
                        runtimeMessages.size() > 1
                                ? runtimeMessages.get(1)
                                : runtimeMessages.get(0);
                runtimeMessage.addImage("0");
            }
            chat.generateIn(
                    token,
                    runtimeMessages,
                    chatArgsBundle.getBundle(),
                    chatCallback);

            // result 1 means the task finished successfully
            if (token.getResult() != 1) {
                handler.onError(
                        new Throwable(
                                "generate failed result="
                                        + token.getResult()
                                        + ",code="
                                        + token.getReasonCode()
                                        + ",reason="
                                        + token.getReason()));
                return;
            }
            FinishReason finishReason;
            // Maps the callback's result code to a finish reason: 0 gives STOP, -1000 gives
            // LENGTH, and any other value gives OTHER.
            if (chatCallback.getResult() == 0) {
                finishReason = FinishReason.STOP;
            } else if (chatCallback.getResult() == -1000) {
                finishReason = FinishReason.LENGTH;
            } else {
                finishReason = FinishReason.OTHER;
            }
            // Sends the callback's whole output as one AiMessage, with prompt and generated token
            // counts as usage.
            handler.onComplete(
                    Response.from(
                            new AiMessage(chatCallback.getOutput()),
                            new TokenUsage(chatCallback.getPromptTokens(),
                                    chatCallback.getGenerateTokens()),
                            finishReason));
        } catch (Exception e) {
            LogUtils.e(TAG, "generate() catch_Exception", e);
            handler.onError(e);
        }
    }

    /**
     * Delegates with the list as given and no single tool specification.
     */
    @Override
    public void generate(List<ChatMessage> messages,
                         List<ToolSpecification> toolSpecifications,
                         StreamingResponseHandler<AiMessage> handler) {
        generate(messages, toolSpecifications, null, handler);
    }

    /**
     * The boolean parameter shares the field's name, so the assignment needs this to reach the
     * field.
     */
    public FlymeEdgeStreamingChatModel(String sessionId,
                                LlmRuntimeArgsBundle llmRuntimeArgs,
                                MultiImageBundle multiImageBundle,
                                boolean mUseVLM,
                                String loraPath) {
        mSessionId = sessionId;
        mLLMRuntimeArgs = llmRuntimeArgs;
        mMultiImageBundle = multiImageBundle;
        this.mUseVLM = mUseVLM;
        mLoraPath = loraPath;
    }

    public static Builder builder() {
        return new Builder();
    }


    /**
     * Passes the settings from the inherited builder getters straight into the constructor, in its
     * argument order.
     */
    public static final class Builder extends FlymeEdgeModelBuilder<FlymeEdgeStreamingChatModel> {
        @Override
        public FlymeEdgeStreamingChatModel build() {
            return new FlymeEdgeStreamingChatModel(getSessionId(),
                    getLLMRuntimeArgs(),
                    getMultiImageBundle(),
                    getUseVLM(),
                    getLoraPath());
        }
    }

}
