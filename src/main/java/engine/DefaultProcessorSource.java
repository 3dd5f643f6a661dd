/*
 * Fixed ProcessorSource built from a matcher list and a name-to-definition map. load is a plain
 * map lookup, so an unknown name gives null, and getInterceptors returns the same list object that
 * was passed in.
 */
package engine;

import java.util.List;
import java.util.Map;

import app.pipeline.ProcessorSource;
import model.Definition;
import textmatch.TextMatcher;

/**
 * 默认数据源：持有文本匹配器列表和按名称索引的定义。
 */
public class DefaultProcessorSource implements ProcessorSource {

    private final List<TextMatcher> interceptors;
    private final Map<String, Definition> definitions;

    public DefaultProcessorSource(List<TextMatcher> interceptors, Map<String, Definition> definitions) {
        this.interceptors = interceptors;
        this.definitions = definitions;
    }

    @Override
    public Definition load(String sourceName) {
        return definitions.get(sourceName);
    }

    @Override
    public List<TextMatcher> getInterceptors() {
        return interceptors;
    }
}
