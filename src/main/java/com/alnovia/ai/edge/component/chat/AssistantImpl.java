/*
 * Singleton assistant that answers chat and text-generation requests through a language-model
 * service built from the current configuration. That service uses either on-device models or a
 * supplied remote provider, and optionally retrieval over an in-memory embedding store that holds
 * one text document at a time. Call init (application context, then updateConfig(null)) before
 * chatting. refreshConfig rebuilds the models, token-window memory and the service proxy on every
 * configuration change. Documents added by Uri can instead be uploaded for remote question
 * answering; after that, chat goes to the remote actuator rather than the local service. Streaming
 * work runs on a cached thread pool, and every listener callback is posted to the application's
 * main executor.
 */
package com.alnovia.ai.edge.component.chat;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovia.ai.edge.component.AIEdge;
import com.alnovia.ai.edge.component.chat.utils.DocumentUtil;
import com.alnovia.ai.edge.component.chat.utils.FlymeTokenizer;
import com.alnovia.ai.edge.component.combine.SourceType;
import com.alnovia.ai.edge.component.combine.summarize.SummarizeHelper;
import com.alnovia.ai.edge.component.config.AssistantConfig;
import com.alnovia.ai.edge.component.data.splitter.TextSplitterHelper;
import com.alnovia.ai.edge.component.flymellm.DocumentQAActuator;
import com.alnovia.ai.edge.component.flymellm.FileInfo;
import com.alnovia.ai.edge.component.flymellm.LLMConfigFetcher;
import com.alnovia.ai.edge.component.flymellm.LLMRouter;
import com.alnovia.ai.edge.component.flymellm.ParaData;
import com.alnovia.ai.edge.component.knowledgebase.constants.OperationStatus;
import com.alnovia.ai.edge.component.model.FlymeEdgeCompletionChatModel;
import com.alnovia.ai.edge.component.model.FlymeEdgeStreamingChatModel;
import com.alnovia.ai.edge.component.model.FlymeOnResponseListener;
import com.alnovia.ai.edge.component.model.LLMProvider;
import com.alnovia.ai.edge.component.model.ModelManager;
import com.alnovia.ai.edge.component.retriever.EmbeddingRerankingRetriever;
import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.component.utils.UriUtils;
import com.alnovia.ai.edge.langchain4j.core.data.document.Document;
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentParser;
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentSplitter;
import com.alnovia.ai.edge.langchain4j.core.data.message.AiMessage;
import com.alnovia.ai.edge.langchain4j.core.data.message.ChatMessage;
import com.alnovia.ai.edge.langchain4j.core.data.message.UserMessage;
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment;
import com.alnovia.ai.edge.langchain4j.core.memory.ChatMemory;
import com.alnovia.ai.edge.langchain4j.core.model.chat.ChatLanguageModel;
import com.alnovia.ai.edge.langchain4j.core.model.chat.StreamingChatLanguageModel;
import com.alnovia.ai.edge.langchain4j.core.model.input.PromptTemplate;
import com.alnovia.ai.edge.langchain4j.core.model.output.Response;
import com.alnovia.ai.edge.langchain4j.core.rag.DefaultRetrievalAugmentor;
import com.alnovia.ai.edge.langchain4j.core.rag.content.Content;
import com.alnovia.ai.edge.langchain4j.core.rag.content.injector.DefaultContentInjector;
import com.alnovia.ai.edge.langchain4j.core.store.embedding.EmbeddingStore;
import com.alnovia.ai.edge.langchain4j.core.store.embedding.EmbeddingStoreIngestor;
import com.alnovia.ai.edge.langchain4j.main.memory.chat.TokenWindowChatMemory;
import com.alnovia.ai.edge.langchain4j.main.service.AiServices;
import com.alnovia.ai.edge.langchain4j.main.service.TokenStream;
import com.alnovia.ai.edge.langchain4j.main.store.embedding.inmemory.InMemoryEmbeddingStore;
import com.google.gson.Gson;
import com.meizu.aiservice.algorithm.chat.LlmRuntimeArgsBundle;
import com.meizu.aiservice.args.MultiImageBundle;
import com.meizu.aiservice.args.SingleImageBundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Holds all chat state in one process-wide instance, so every caller shares the same document
 * store, configuration, memory and remote-QA flag.
 */
public class AssistantImpl implements IAssistant {
    public final String TAG = "AssistantImpl";
    /**
     * App-type value packed into ParaData by chat when the remote model is active; both generate
     * overloads use URL_PARA_APP_TYPE_TEXT_GEN instead.
     */
    public static final int URL_PARA_APP_TYPE_CHAT = 1;
    public static final int URL_PARA_APP_TYPE_TEXT_GEN = 2;
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * constructed instance.
     */
    private static volatile AssistantImpl instance;
    /**
     * Application context set by initContext; it stays null until then, and most entry points
     * check it before doing any work.
     */
    private Context mContext;
    private FlymeIntentClassifier mIntentClassifier;
    /**
     * Written by the text ingestion path and read by the retriever built in refreshConfig. It is
     * emptied before each ingest, so it holds the segments of at most one document.
     */
    private final EmbeddingStore<TextSegment> mEmbeddingStore = new InMemoryEmbeddingStore<>();
    private EmbeddingRerankingRetriever mContentRetriever;
    /**
     * Text of the last ingested document, used by preProcessingIntent to summarize on request;
     * clearFile does not reset it.
     */
    private Document mCurrentDocument;
    /**
     * Service proxy replaced on every refreshConfig; chat and generate always call whichever proxy
     * was built last.
     */
    private IAssistantChat mIAssistant;
    private FlymeTokenizer mFlymeTokenizer;
    private AssistantConfig mAssistantConfig;
    /**
     * Read only when refreshConfig builds the on-device models, so an image added after the last
     * refresh reaches the model only at the next refresh.
     */
    private Uri mImageUri;
    /**
     * Replaced on each refreshConfig, so clearMemory clears only the memory of the current
     * service; the proxy uses it only when it is built without RAG and with app type other than 2.
     */
    private ChatMemory mChatMemory;

    /**
     * Chinese prompt that puts retrieved segments in {{contents}} ahead of the question in
     * {{userMessage}}, asking for a concise answer drawn from the document.
     */
    private final PromptTemplate mPromptTemplate = PromptTemplate.from("文档信息：\n"
                    + "{{contents}}\n\n"
                    + "请根据对上面的文档信息梳理提炼，简明扼要地回答以下问题：\n"
                    + "{{userMessage}}");
    /**
     * Retrieval limits passed to EmbeddingRerankingRetriever: at most 10 segments with a score of
     * at least 0.45.
     */
    private final int MAX_RESULT = 10;
    private final double MIN_SCORE = 0.45;
    /**
     * Chunking values passed to TextSplitterHelper for the default splitter: 512 per chunk, no
     * overlap, threshold 0.4.
     */
    private final int CHUNK_SIZE = 512;
    private final int CHUNK_OVERLAP = 0;
    private final double THRESHOLD_PERCENT = 0.4;
    private final DocumentSplitter DEFAULT_SPLITTER =
            TextSplitterHelper.getDocumentSplitter(1, CHUNK_SIZE, CHUNK_OVERLAP, THRESHOLD_PERCENT);
    /** 输入上下文最大容量*/
    private final int MAX_INPUT_TOKEN = 1024 + 512;
    /** 远程输入上下文最大容量*/
    private final int MAX_INPUT_TOKEN_REMOTE = 4096;
    /**
     * Cached pool, so each concurrent chat, streaming generate, config fetch or remote delete gets
     * its own thread when none is idle.
     */
    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    // 远程大模型Provider
    private LLMProvider mRemoteModelProvider;
    private DocumentQAActuator mDocumentQAActuator;
    private LLMConfigFetcher mLLMConfigFetcher;
    private RecommendQueryCallback mRecommendQueryCallback;
    /**
     * Set only by useRemoteLLMForQA. While true, chat goes to chatWithRemoteQA. Adding text
     * through addDocumentToChat(String) leaves it unchanged.
     */
    private Boolean mIsUsingRemoteQA = false;
    /**
     * Replaced on each Uri document add; chatWithRemoteQA and clearFile use its remote path and
     * dialogue id from the last upload.
     */
    private FileInfo mFileInfo;

    /**
     * Private so instances come only from getInstance.
     */
    private AssistantImpl() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static AssistantImpl getInstance() {
        if (instance == null) {
            synchronized (AssistantImpl.class) {
                if (instance == null) {
                    instance = new AssistantImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void setLLMConfigFetcher(@NonNull LLMConfigFetcher llmConfigFetcher) {
        LogUtils.d(TAG, "setLLMConfigFetcher() LLMConfigFetcher = " + llmConfigFetcher);
        this.mLLMConfigFetcher = llmConfigFetcher;
    }

    @Override
    public void setRecommendQueryCallback(@NonNull RecommendQueryCallback callback) {
        LogUtils.d(TAG, "setRecommendQueryCallback() RecommendQueryCallback = " + callback);
        this.mRecommendQueryCallback = callback;
    }

    @Override
    public void setRemoteQADocumentActuator(@NonNull DocumentQAActuator documentQAActuator) {
        LogUtils.d(TAG, "setRemoteQADocumentActuator() DocumentQAActuator = " + documentQAActuator);
        this.mDocumentQAActuator = documentQAActuator;
    }

    @Override
    public void setRemoteLLMProvider(@NonNull LLMProvider provider) {
        LogUtils.d(TAG, "setRemoteLLMProvider() remoteLLMProvider = " + provider);
        this.mRemoteModelProvider = provider;
    }

    @Override
    @Nullable
    public LLMProvider getRemoteLLMProvider() {
        return mRemoteModelProvider;
    }

    @Override
    @Nullable
    public DocumentQAActuator getRemoteQADocumentActuator() {
        return mDocumentQAActuator;
    }

    @Override
    public int addDocumentToChat(
            @NonNull String text,
            @NonNull DocumentSplitter documentSplitter) {

        LogUtils.d(TAG, "###addDocumentToChat() start. text.length = " + text.length() + " documentSplitter = " + documentSplitter);
        long ts = System.currentTimeMillis();
        // The ingestor is built per call so it picks up whatever embedding model ModelManager
        // holds at that moment.
        EmbeddingStoreIngestor ingestor = EmbeddingStoreIngestor.builder()
                .documentSplitter(documentSplitter)
                .embeddingModel(ModelManager.getInstance().getEmbeddingModel())
                .embeddingStore(mEmbeddingStore)
                .build();
        if (ingestor != null) {
            // 一次只加载一个文件进向量数据库，所以这里先全部删除了再加载
            mEmbeddingStore.removeAll();
            mCurrentDocument = new Document(text);
            ingestor.ingest(mCurrentDocument);
        }

        // Created lazily and only here, so summary-intent detection in chat is active only after
        // some text document has been added.
        if (mIntentClassifier == null) {
            mIntentClassifier = new FlymeIntentClassifier(mExecutorService);
        }

        LogUtils.d(TAG, "###addDocumentToChat() end. Cost-Time = " + (System.currentTimeMillis() - ts) + " ms");
        // Reports SUCCESS whenever ingestion returns; an exception from the splitter or embedding
        // model propagates to the caller instead.
        return OperationStatus.SUCCESS.getCode();
    }

    @Override
    public int addDocumentToChat(@NonNull String text) {
        return addDocumentToChat(text, DEFAULT_SPLITTER);
    }

    @Override
    public int addImageToChat(@NonNull Uri imageUri)
            throws IOException {
        // ERROR is returned when there is no context or the Uri is not an image. In that case any
        // previously stored image Uri is kept.
        boolean isImage;
        if (mContext == null) {
            isImage = false;
            LogUtils.e(TAG, "addImageToChat: context is null.");
        } else {
            isImage = UriUtils.isImageFile(mContext, imageUri);
            if (isImage) {
                mImageUri = imageUri;
            }
        }
        return (isImage ? OperationStatus.SUCCESS : OperationStatus.ERROR).getCode();
    }

    @Override
    public int addDocumentToChat(Uri uri, DocumentParser documentParser) {
        return addDocumentToChat(uri, documentParser, DEFAULT_SPLITTER);
    }

    @Override
    public int addDocumentToChat(Uri uri, DocumentParser documentParser, DocumentSplitter documentSplitter) {
        // Stays ERROR unless remote QA accepts the file or local parsing and ingestion succeed.
        OperationStatus result = OperationStatus.ERROR;
        LogUtils.d(TAG, "###addDocumentToChat() start. uri = " + uri + " documentSplitter = " + documentSplitter);

        if (mContext == null) {
            LogUtils.e(TAG, "addDocumentToChat: context is null.");
        } else {
            // 先判断是否使用远程QA能力
            if (useRemoteLLMForQA(uri)) {
                result = OperationStatus.SUCCESS;
            } else {
                if (documentParser != null) {
                    // try-with-resources closes the stream after parsing. Any failure in opening,
                    // parsing or ingesting falls to the catch, leaving ERROR.
                    try (InputStream inputStream = UriUtils.uriToInputStream(mContext, uri)) {
                        String text = documentParser.parse(inputStream).text();
                        return addDocumentToChat(text);
                    } catch (Exception e) {
                        // 解析失败时返回 ERROR
                    }
                } else {
                    LogUtils.e(TAG, "addDocumentToChat() DocumentParser is null");
                }
            }
        }
        return result.getCode();
    }

    @Override
    public void chat(@NonNull String userMessage, @Nullable FlymeOnResponseListener flymeOnResponseListener) {
        // Uses no template inputs and the shared "default" memory id, the same id both generate
        // overloads use.
        chat(null, userMessage, "default", flymeOnResponseListener);
    }

    @Override
    public void chat(@Nullable Map<String, ?> inputs, @NonNull String userMessage, @NonNull String memoryId, @Nullable FlymeOnResponseListener flymeOnResponseListener) {
        // All work runs on the pool thread, so this call returns at once; results arrive only
        // through the listener.
        mExecutorService.execute(() -> {
            String query = userMessage;

            // In remote mode the query sent to the model is the JSON of ParaData (app id, secret
            // key, inputs, type 1, message), and the remote-QA, init and intent checks are
            // skipped.
            if (isUsingRemoteLLM()) {
                ParaData paraData = new ParaData(mAssistantConfig.getAppId(), mAssistantConfig.getSecretKey(), inputs, URL_PARA_APP_TYPE_CHAT, userMessage);
                LogUtils.d(TAG, "ParaData = " + new Gson().toJson(paraData));
                query = new Gson().toJson(paraData);
            }else {
                // 远程QA
                if (mIsUsingRemoteQA) {
                    chatWithRemoteQA(userMessage, flymeOnResponseListener);
                    return;
                }

                // Returns without notifying the listener, so a caller before init sees no callback
                // at all.
                if (!isInitSuccess()) {
                    LogUtils.e(TAG, "chat: Assistant is not initialized.");
                    return;
                }

                // 判断意图
                if (preProcessingIntent(userMessage, flymeOnResponseListener)) {
                    return;
                }
            }

            try {
                // Set when an empty retrieval has already produced the fallback reply; later token
                // and completion callbacks check it and are dropped so the listener completes only
                // once.
                AtomicBoolean hasComplete = new AtomicBoolean(false);
                // A null stream means no callbacks are registered and the listener hears nothing.
                TokenStream chat = mIAssistant.chat(query, memoryId);

                if (chat != null) {
                    TokenStream tokenStream = chat
                            .onRetrieved(contents -> mContext.getMainExecutor().execute(() -> {
                                LogUtils.d(TAG, "onRetrieved contents = " + contents.size());
                                if (flymeOnResponseListener != null) {
                                    flymeOnResponseListener.onRetrieved(contents);
                                    // Example: RAG on, no image, LLM ready and zero matching
                                    // segments gives a fixed Chinese reply, sent as one token and
                                    // as the completion, saying the document has nothing relevant.
                                    if (contents.isEmpty() && mAssistantConfig.getWithRAG() && !mAssistantConfig.getWithImage() && AIEdge.isLLMReady()) {
                                        hasComplete.set(true);
                                        flymeOnResponseListener.onNext("文档中无法检索到相关信息，请提问和文档相关的内容吧。");
                                        flymeOnResponseListener.onComplete(Response.from(new AiMessage("文档中无法检索到相关信息，请提问和文档相关的内容吧。")));
                                    }
                                }
                            }))
                            .onNext(token -> mContext.getMainExecutor().execute(() -> {
                                LogUtils.d(TAG, "onNext token = " + token);
                                // The flag is read when the posted task runs on the main thread,
                                // so tokens posted before the fallback was set can still be
                                // delivered.
                                if (flymeOnResponseListener != null && !hasComplete.get()) {
                                    flymeOnResponseListener.onNext(token);
                                }
                            }))
                            .onComplete(aiMessageResponse -> mContext.getMainExecutor().execute(() -> {
                                LogUtils.d(TAG, "onComplete aiMessageResponse = " + aiMessageResponse);
                                if (flymeOnResponseListener != null && !hasComplete.get()) {
                                    flymeOnResponseListener.onComplete(aiMessageResponse);
                                }
                            }))
                            .onError(throwable -> {
                                throwable.printStackTrace();
                                mContext.getMainExecutor().execute(() -> {
                                    LogUtils.d(TAG, "onError throwable = " + throwable);
                                    if (flymeOnResponseListener != null) {
                                        flymeOnResponseListener.onError(throwable);
                                    }
                                });
                            });

                    tokenStream.start();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mContext.getMainExecutor().execute(() -> {
                    LogUtils.d(TAG, "onError Catch Exception = " + ex);
                    if (flymeOnResponseListener != null) {
                        flymeOnResponseListener.onError(ex);
                    }
                });
            }

        });
    }

    @Override
    @Nullable
    public String generate(@Nullable Map<String, ?> inputs, @Nullable String userMessage) {
        LogUtils.d(TAG, "generate() inputs = " + inputs + " query = " + userMessage);
        String result = null;
        String query = userMessage;
        if (isUsingRemoteLLM()) {
            // In remote mode the ParaData carries the inputs, type 2 and an empty message, and its
            // JSON replaces the query.
            ParaData paraData = new ParaData(mAssistantConfig.getAppId(), mAssistantConfig.getSecretKey(), inputs, URL_PARA_APP_TYPE_TEXT_GEN, "");
            query = new Gson().toJson(paraData);
        }

        try {
            result = mIAssistant.chatOnBlocking(query, "default");
        } catch (Exception e) {
            LogUtils.e(TAG, "generate() catch_Exception", e);
        }
        LogUtils.d(TAG, "generate() result = " + result);
        return result;
    }

    @Override
    public void generate(@Nullable Map<String, ?> inputs, @Nullable String userMessage, @Nullable FlymeOnResponseListener flymeOnResponseListener) {
        String query = userMessage;
        if (isUsingRemoteLLM()) {
            ParaData paraData = new ParaData(mAssistantConfig.getAppId(), mAssistantConfig.getSecretKey(), inputs, URL_PARA_APP_TYPE_TEXT_GEN, "");
            LogUtils.d(TAG, "ParaData = " + new Gson().toJson(paraData));
            query = new Gson().toJson(paraData);
        }

        // Copied into an effectively final local so the lambda can capture it after the
        // reassignment above.
        String finalQuery = query;
        mExecutorService.execute(() -> {
            try {
                AtomicBoolean hasComplete = new AtomicBoolean(false);
                TokenStream chat = mIAssistant.chat(finalQuery, "default");

                if (chat != null) {
                    TokenStream tokenStream = chat
                            .onRetrieved(contents -> mContext.getMainExecutor().execute(() -> {
                                LogUtils.d(TAG, "onRetrieved contents = " + contents.size());
                                if (flymeOnResponseListener != null) {
                                    flymeOnResponseListener.onRetrieved(contents);
                                    if (contents.isEmpty() && mAssistantConfig.getWithRAG() && !mAssistantConfig.getWithImage() && AIEdge.isLLMReady()) {
                                        hasComplete.set(true);
                                        flymeOnResponseListener.onNext("文档中无法检索到相关信息，请提问和文档相关的内容吧。");
                                        flymeOnResponseListener.onComplete(Response.from(new AiMessage("文档中无法检索到相关信息，请提问和文档相关的内容吧。")));
                                    }
                                }
                            }))
                            .onNext(token -> mContext.getMainExecutor().execute(() -> {
                                LogUtils.d(TAG, "onNext token = " + token);
                                if (flymeOnResponseListener != null && !hasComplete.get()) {
                                    flymeOnResponseListener.onNext(token);
                                }
                            }))
                            .onComplete(aiMessageResponse -> mContext.getMainExecutor().execute(() -> {
                                LogUtils.d(TAG, "onComplete aiMessageResponse = " + aiMessageResponse);
                                if (flymeOnResponseListener != null && !hasComplete.get()) {
                                    flymeOnResponseListener.onComplete(aiMessageResponse);
                                }
                            }))
                            .onError(throwable -> {
                                throwable.printStackTrace();
                                mContext.getMainExecutor().execute(() -> {
                                    LogUtils.d(TAG, "onError throwable = " + throwable);
                                    if (flymeOnResponseListener != null) {
                                        flymeOnResponseListener.onError(throwable);
                                    }
                                });
                            });

                    tokenStream.start();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mContext.getMainExecutor().execute(() -> {
                    LogUtils.d(TAG, "onError Catch Exception = " + ex);
                    if (flymeOnResponseListener != null) {
                        flymeOnResponseListener.onError(ex);
                    }
                });
            }
        });
    }

    @Override
    public void clearMemory() {
        if (mChatMemory != null) {
            mChatMemory.clear();
        }
    }

    @Override
    public void clearFile() {
        LogUtils.d(TAG, "clearFile()");
        if (!mIsUsingRemoteQA) {
            return;
        }
        if (mDocumentQAActuator != null) {
            mExecutorService.execute(() -> {
                mDocumentQAActuator.deleteDocument(mFileInfo.getRemotePath(), mFileInfo.getDialogueId());
            });
        }
    }

    @Override
    public Document getCurrentDocument() {
        return mCurrentDocument;
    }

    /**
     * With a null config, updateConfig falls to refreshConfig(null), which builds on-device models
     * with no system message, no RAG and chat memory. The inited flag is set only after that.
     */
    public void init(Context context) {
        initContext(context);

        updateConfig(null);
        inited = true;
    }

    private boolean inited = false;

    public void initContext(Context context) {
        // Applicationcontext
        this.mContext = context.getApplicationContext();
        Log.e("TestAA", "initContext " + context);
    }

    /**
     * Both the context and the init flag must be set; initContext alone is not enough for chat to
     * proceed.
     */
    private boolean isInitSuccess() {
        return mContext != null && inited;
    }

    /**
     * Static accessor so the anonymous content injector inside refreshConfig can reach the
     * tokenizer field.
     */
    public static FlymeTokenizer getFlymeTokenizer(AssistantImpl assistant) {
        return assistant.mFlymeTokenizer;
    }

    @Override
    public void updateConfig(AssistantConfig config) {

        if (mContext == null) {
            LogUtils.e(TAG, "updateConfig: context is null.");
            return;
        }
        mAssistantConfig = config;

        if (mLLMConfigFetcher != null &&
                (mAssistantConfig != null && mAssistantConfig.getAccessToken() != null &&
                        mAssistantConfig.getAppType() != 0 && mAssistantConfig.getAppId() != 0 &&
                        mAssistantConfig.getSecretKey() != null)) {

            mExecutorService.execute(() -> {
                AssistantConfig llmConfig = mLLMConfigFetcher.getLLMConfig(config.getAccessToken(),
                        config.getAppId(), config.getAppType(), config.getSecretKey());
                if (llmConfig != null) {
                    LogUtils.d(TAG, "updateConfig(). use remote llmConfig = " + llmConfig.toString());
                    mAssistantConfig = llmConfig;
                    refreshConfig(llmConfig);
                }
            });
        } else {
            refreshConfig(mAssistantConfig);
        }
    }

    /**
     * Uses key "0" for the single stored image; returns null when no image has been added.
     */
    private MultiImageBundle createMultiImageBundle() {
        if (mImageUri == null) {
            return null;
        }
        return new MultiImageBundle().put("0", SingleImageBundle.from(mContext, mImageUri));
    }

    /**
     * A null config is accepted and yields defaults. Note that isUsingRemoteLLM reads the
     * mAssistantConfig field, not this parameter, when choosing remote or on-device models.
     */
    public void refreshConfig(AssistantConfig config) {
        String systemMessage = config != null ? config.getSystemMessage() : null;
        LlmRuntimeArgsBundle llmRuntimeArgsBundle = config != null ? config.getLlmRuntimeArgsBundle() : null;
        boolean useVLM = config != null && config.getWithImage();
        String loraPath = config != null ? config.getLoraPath() : null;
        LogUtils.d(TAG, "refreshConfig() mAssistantConfig = " + (mAssistantConfig != null ? mAssistantConfig.toString() : null) + "， mImageUri= " + mImageUri);

        StreamingChatLanguageModel streamingChatModel;
        ChatLanguageModel chatModel;
        if (isUsingRemoteLLM()) {
            // Remote mode takes both models from the provider; image, LoRA and runtime-argument
            // settings from the config are not applied to them.
            streamingChatModel = mRemoteModelProvider.getStreamingChatModel();
            chatModel = mRemoteModelProvider.getCompletionChatModel();
        } else {
            // Each builder calls createMultiImageBundle separately, so the streaming and
            // completion models get their own bundle objects.
            streamingChatModel = FlymeEdgeStreamingChatModel.builder()
                    .sessionId(null)
                    .llmRuntimeArgs(llmRuntimeArgsBundle)
                    .multiImageBundle(createMultiImageBundle())
                    .useVLM(useVLM)
                    .loraPath(loraPath)
                    .build();
            chatModel = new FlymeEdgeCompletionChatModel.Builder()
                    .sessionId(null)
                    .llmRuntimeArgs(llmRuntimeArgsBundle)
                    .multiImageBundle(createMultiImageBundle())
                    .useVLM(useVLM)
                    .loraPath(loraPath)
                    .build();
        }

        // Created once with the first refresh's useVLM value; later refreshes reuse it even if the
        // image setting changes.
        if (mFlymeTokenizer == null) {
            mFlymeTokenizer = new FlymeTokenizer(useVLM);
        }

        // Memory window: 4096 tokens in remote mode, otherwise 1536 (1024 + 512), counted with the
        // same tokenizer.
        mChatMemory = TokenWindowChatMemory.builder()
                .maxTokens(isUsingRemoteLLM() ? MAX_INPUT_TOKEN_REMOTE : MAX_INPUT_TOKEN, mFlymeTokenizer)
                .build();

        AiServices<IAssistantChat> services = AiServices.builder(IAssistantChat.class)
                .streamingChatLanguageModel(streamingChatModel)
                .chatLanguageModel(chatModel)
                .systemMessageProvider(o -> systemMessage);

        // Retrieval is wired only when RAG is on and no image model is used; with an image, RAG is
        // ignored.
        if (config != null && config.getWithRAG() && !useVLM) {
            mContentRetriever = EmbeddingRerankingRetriever.from(mEmbeddingStore,
                    ModelManager.getInstance().getEmbeddingModel(),
                    MAX_RESULT,
                    MIN_SCORE,
                    ModelManager.getInstance().getRerankerModel()
            );
            services.retrievalAugmentor(
                    DefaultRetrievalAugmentor.builder()
                            .contentRetriever(mContentRetriever)

                            .contentInjector(new DefaultContentInjector(mPromptTemplate) {
                                @Override
                                public ChatMessage inject(List<Content> contents, ChatMessage chatMessage) {
                                    // Segments are appended in retrieval order, and each check
                                    // estimates tokens for all text so far plus the user text.
                                    // Example: running counts 700, 1300 and 1700 keep the first
                                    // two. The third is dropped, and tokenUsage stays at 1700, so
                                    // every later segment fails the first test even if short.
                                    StringBuilder promt = new StringBuilder();
                                    int[] tokenUsage = new int[]{0};
                                    // 累计文档内容，超过输入上限后不再注入
                                    List<Content> injectList = contents.stream().filter(content -> {
                                        promt.append(content.textSegment().text());
                                        return tokenUsage[0] < MAX_INPUT_TOKEN
                                                && (tokenUsage[0] = getFlymeTokenizer(AssistantImpl.this).estimateTokenCountInMessage(new UserMessage(promt + chatMessage.text()))) <= MAX_INPUT_TOKEN;
                                    }).collect(Collectors.toList());
                                    LogUtils.d(TAG, "DefaultContentInjector.inject() Cost-Token = " + tokenUsage[0] + " injectList.size = " + injectList.size());
                                    // The kept segments are rendered through mPromptTemplate by
                                    // the parent injector.
                                    return super.inject(injectList, chatMessage);
                                }
                            })

                            .build()
            );

            // The RAG service is built without chat memory, so each retrieval question is answered
            // without earlier turns.
            mIAssistant = services.build();
        } else {
            // App type 2 also gets no memory; this reads the field, which may be the fetched
            // remote config rather than the argument.
            if (mAssistantConfig != null && mAssistantConfig.getAppType() == 2) {
                mIAssistant = services.build();
            } else {
                mIAssistant = services
                        .chatMemory(mChatMemory)
                        .build();
            }
        }
    }

    /**
     * 是否使用远程LLM
     */
    private boolean isUsingRemoteLLM() {
        // All three are needed: a config, its remote flag, and a provider set through
        // setRemoteLLMProvider.
        return mAssistantConfig != null && mAssistantConfig.getUseRemoteLLM() && mRemoteModelProvider != null;
    }

    /**
     * 判断是否使用远程QA，需要时上传文件
     */
    private boolean useRemoteLLMForQA(Uri uri) {
        // Without a context the file cannot be read, so the local path is taken.
        if (mContext == null) {
            LogUtils.e(TAG, "useRemoteLLMForQA: context is null.");
            return false;
        }
        // Reset before each attempt so a rejected or failed upload leaves chat on the local path.
        mIsUsingRemoteQA = false;
        mFileInfo = new FileInfo();
        DocumentUtil.INSTANCE.uriToFile(mContext, uri, mFileInfo);
        // LLMRouter decides from the file details filled in by DocumentUtil; when it picks remote,
        // the actuator set through setRemoteQADocumentActuator is used for the upload along with
        // the recommend-query callback.
        if (LLMRouter.INSTANCE.shouldUseRemoteQA(mFileInfo)) {
             boolean success = mDocumentQAActuator.upLoadFile(mFileInfo, mRecommendQueryCallback);
             if (success) {
                 mIsUsingRemoteQA = true;
             }
             return success;
        }
        return false;
    }

    /**
     * 处理用户意图
     * @param userMessage user message
     * @param flymeOnResponseListener response listener
     */
    private boolean preProcessingIntent(String userMessage, FlymeOnResponseListener flymeOnResponseListener) {
        // All conditions must hold: classifier created, message judged a summary request, RAG on,
        // no image, and a document present.
        if (mIntentClassifier != null && mIntentClassifier.isSummaryIntent(userMessage) &&
                mAssistantConfig != null &&
                mAssistantConfig.getWithRAG() && !mAssistantConfig.getWithImage() &&
                getCurrentDocument() != null) {
            LogUtils.d(TAG, "startSummarizeTask in Chat().");
            SummarizeHelper summarizeHelper = new SummarizeHelper();
            summarizeHelper.setFlymeOnResponseListener(flymeOnResponseListener);
            summarizeHelper.startSummarizeTask(
                    SourceType.TEXT,
                    getCurrentDocument().text()
            );
            return true;
        }
        return false;
    }

    /**
     * 远程QA 对话
     */
    private void chatWithRemoteQA(@NonNull String userMessage, @Nullable FlymeOnResponseListener flymeOnResponseListener) {
        // Without an actuator the request is dropped silently and the listener gets no callback.
        if (mDocumentQAActuator != null) {
            mDocumentQAActuator.documentQaStreaming(mFileInfo.getRemotePath(), mFileInfo.getDialogueId(), userMessage, flymeOnResponseListener);
        }
    }
}
