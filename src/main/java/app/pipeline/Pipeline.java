/*
 * Runs input text through a ProcessingChain built from search strategies, plugins, a listener
 * factory and text matchers. The chain's Result is then passed through each Stage in turn. A
 * Builder collects these parts, and the Pipeline constructor reads them through the Builder's
 * static getters. As a result, stages and listeners are the Builder's own lists, not copies.
 * process builds a new chain on every call.
 */
package app.pipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import engine.DefaultProcessorSource;
import engine.DefaultResultListener;
import engine.ProcessingChain;
import model.Plugin;
import model.Result;
import search.SearchStrategy;
import textmatch.TextMatcher;

/**
 * Pipeline 类代表一个可执行的处理流程：
 * - 执行搜索策略
 * - 应用插件与匹配器
 * - 通过链式阶段转换并产出最终结果
 */
public class Pipeline {

    public final List<SearchStrategy> sources;
    public final ListenerFactory factory;
    public final List<Stage> stages;
    public final List<TextMatcher> listeners;

    public Pipeline(Builder builder) {
        this.sources = ProcessingChain.mergeSources(
                Builder.getSources(builder),
                Builder.getPlugins(builder)
        );
        // Never null: a missing factory is replaced by one that builds a DefaultResultListener.
        this.factory = Builder.getFactory(builder);
        // Shared with the Builder, so stages added to it after build() also run in this pipeline.
        this.stages = Builder.getStages(builder);
        this.listeners = Builder.getListeners(builder);

        // 用空映射创建一次监听器，返回值不保留
        factory.create(new DefaultProcessorSource(listeners, Collections.emptyMap()));
    }

    /**
     * 构建当前管道的执行链
     */
    public final ProcessingChain createChain() {
        return new ProcessingChain(sources, factory, listeners);
    }

    /**
     * 管道主执行方法
     * @param input 输入文本
     * @return 处理结果
     */
    public Result process(String input) {
        // Null is rejected before any chain is created.
        if (input == null) throw new NullPointerException("input must not be null");
        Result currentResult = createChain().run(input);
        return applyStages(currentResult);
    }

    /**
     * 应用所有阶段处理
     */
    public final Result applyStages(Result currentResult) {
        Result result = currentResult;
        // Stages run in insertion order, each receiving the previous output; with no stages the
        // chain's result is returned unchanged.
        for (Stage stage : stages) {
            result = stage.apply(result);
        }
        return result;
    }

    /**
     * Pipeline 的构建器
     */
    public static class Builder {
        public final List<SearchStrategy> sources = new ArrayList<>();
        public final List<TextMatcher> listeners = new ArrayList<>();
        public final List<Stage> stages = new ArrayList<>();
        public ListenerFactory factory;
        /**
         * Not final, so the whole default plugin set can be replaced before build().
         */
        public Set<Class<? extends Plugin>> plugins = ProcessingChain.defaultPlugins();

        public Builder() {
        }

        // 供外部类读取构建器状态的静态访问方法
        public static List getSources(Pipeline.Builder b) {
            return b.sources;
        }

        public static List getListeners(Pipeline.Builder b) {
            return b.listeners;
        }

        public static List getStages(Pipeline.Builder b) {
            return b.stages;
        }

        public static ListenerFactory getFactory(Pipeline.Builder b) {
            return b.resolveFactory();
        }

        public static Set getPlugins(Pipeline.Builder b) {
            return b.plugins;
        }

        /**
         * 构建最终的 Pipeline 对象
         */
        public Pipeline build() {
            return new Pipeline(this);
        }

        /** Resolve and return a non-null ListenerFactory. */
        public final ListenerFactory resolveFactory() {
            // Without an explicit factory, each call returns a new default factory.
            if (factory != null) return factory;
            return new ListenerFactory() {
                @Override public ResultListener create(ProcessorSource source) {
                    return new DefaultResultListener(source);
                }
            };
        }
    }
}
