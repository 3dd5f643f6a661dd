/*
 * Runs each search strategy over the input in list order and keeps a found piece only when every
 * matcher accepts it. The kept pieces, together with the input, are wrapped in a Result. Before
 * returning, run passes that Result to a listener from the factory, built on a
 * DefaultProcessorSource that holds the matchers and no definitions. mergeSources instantiates
 * plugin classes by their no-arg constructors and appends them after the given sources.
 */
package engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.pipeline.ListenerFactory;
import model.Plugin;
import model.Result;
import search.SearchStrategy;
import textmatch.TextMatcher;

/**
 * 执行链：用各搜索策略查找输入中的片段，只保留所有匹配器都匹配的片段，并把结果告知监听器。
 */
public class ProcessingChain {

    private final List<SearchStrategy> sources;
    private final ListenerFactory factory;
    private final List<TextMatcher> matchers;

    public ProcessingChain(List<SearchStrategy> sources, ListenerFactory factory, List<TextMatcher> matchers) {
        this.sources = sources;
        this.factory = factory;
        this.matchers = matchers;
    }

    /**
     * 对输入执行一次链
     */
    public Result run(String input) {
        List<String> found = new ArrayList<>();
        for (SearchStrategy source : sources) {
            for (String text : source.search(input)) {
                // With no matchers matchesAll is true and every piece is kept; the same text found
                // by two strategies is kept twice.
                if (matchesAll(text)) found.add(text);
            }
        }
        Result result = new Result(input, found);
        // The input is also passed as the scheme of onResult, and the listener receives the same
        // Result object that run returns.
        factory.create(new DefaultProcessorSource(matchers, Collections.emptyMap())).onResult(input, result);
        return result;
    }

    private boolean matchesAll(String text) {
        for (TextMatcher matcher : matchers) {
            if (!matcher.matches(text)) return false;
        }
        return true;
    }

    /**
     * 返回数据源列表之后接上每个插件类的新实例的新列表
     */
    public static List<SearchStrategy> mergeSources(List<SearchStrategy> sources, Set<Class<? extends Plugin>> plugins) {
        List<SearchStrategy> merged = new ArrayList<>(sources);
        for (Class<? extends Plugin> plugin : plugins) {
            try {
                merged.add(plugin.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create plugin " + plugin.getName(), e);
            }
        }
        return merged;
    }

    /**
     * 默认插件集合（可修改；默认不含插件）
     */
    public static Set<Class<? extends Plugin>> defaultPlugins() {
        return new LinkedHashSet<>();
    }
}
