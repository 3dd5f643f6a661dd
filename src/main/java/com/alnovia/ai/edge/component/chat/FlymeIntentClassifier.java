package com.alnovia.ai.edge.component.chat;

import com.alnovia.ai.edge.component.model.ModelManager;
import com.alnovia.ai.edge.component.utils.LogUtils;
import com.alnovia.ai.edge.langchain4j.main.classification.EmbeddingModelTextClassifier;
import com.alnovia.ai.edge.langchain4j.main.classification.TextClassifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Flyme AI Edge Intent Classifier.
 */
public class FlymeIntentClassifier {

    public final String TAG = "FlymeIntentClassifier";

    public enum IntentCategory {
        /**
         * Intent - Summary.
         */
        INTENT_SUMMARY,

        /**
         * Intent - Translate.
         */
        INTENT_TRANSLATE
    }

    /**
     * Example phrases labelled as the summary intent, matched against the user message by the
     * embedding classifier.
     */
    private static final String[] mInitialSummaryValues = {
            "总结一下这篇文档", "做一个总结和摘要", "做个总结",
            "做个思维导图", "总结主要内容",
            "总结重点并用通俗易懂的话讲出来",
            "总结重点", "总结这篇文章的内容", "总结这篇文章", "总结这篇文档的重要信息",
            "总结这篇论文", "总结这篇报告", "总结这个文件的内容",
            "总结这个文档", "总结这份文件", "总结这段话",
            "总结摘要", "总结一下", "总结一下这个pdf",
            "总结一下这份材料", "总结一下要点", "总结",
            "概括", "这篇文章的主要内容是什么", "概括下这篇文章的内容",
            "用一句话概括这篇文章的核心观点", "提取这篇论文的关键发现和结论",
            "这篇新闻报道最重要的信息是什么",
            "为这篇长文生成一个简洁的摘要", "一句话总结", "生成摘要",
            "提取关键信息", "核心思想"
    };

    /**
     * Examples list of translate intent.
     */
    private static final String[] mInitialTranslateValues = {
            "翻译成中文", "翻译下这篇文档", "翻译成英文",
            "可以翻译一下吗", "把这段话翻译成英文", "翻译下"
    };

    private volatile TextClassifier<IntentCategory> mIntentClassifier;
    private Map<IntentCategory, List<String>> mIntentExamples = new HashMap<>();

    /**
     * Initial intent classifier, try init model for EmbeddingModelTextClassifier
     *
     * @param executor: Model may obtain delayed. executor to execute the task
     */
    public FlymeIntentClassifier(Executor executor) {
        // The examples are copied into mutable lists and stored before the background task starts,
        // because the classifier is built from this map.
        mIntentExamples.put(IntentCategory.INTENT_SUMMARY,
                new ArrayList<>(Arrays.asList(mInitialSummaryValues)));
        mIntentExamples.put(IntentCategory.INTENT_TRANSLATE,
                new ArrayList<>(Arrays.asList(mInitialTranslateValues)));

        // With a null executor the classifier is never built, so classify always returns null.
        if (executor != null) {
            executor.execute(() -> {
                // Built on the executor because the embedding model may only become available
                // later. Until this assignment runs, classify returns null.
                mIntentClassifier = new EmbeddingModelTextClassifier<>(ModelManager.
                        getInstance().
                        getEmbeddingModel(),
                        mIntentExamples,
                        1, 0.78, 0.5);
            });
        }
    }

    /**
     * Get intent category for user message.
     *
     * @param userMessage: userMessage user message
     * @return IntentCategory intent category
     */
    public IntentCategory classify(String userMessage) {
        // The classifier is not built yet, or never will be; callers must handle null.
        if (mIntentClassifier == null) {
            return null;
        }
        List<IntentCategory> intent = mIntentClassifier.classify(userMessage);
        LogUtils.i(TAG, "intent = " + intent + ", userMessage=" + userMessage);
        // Only the first category is used, and an empty result maps to null.
        return intent.isEmpty() ? null : intent.get(0);
    }

    /**
     * Check Summary Intent for user message.
     *
     * @param userMessage: userMessage user message
     * @return boolean, Is Summary Intent or not.
     */
    public boolean isSummaryIntent(String userMessage) {
        // Also false while the classifier is not ready.
        return classify(userMessage) == IntentCategory.INTENT_SUMMARY;
    }
}
