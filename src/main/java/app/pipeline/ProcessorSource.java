package app.pipeline;

import java.util.List;

import model.Definition;
import textmatch.TextMatcher;

/**
 * ProcessorSource 接口用于提供处理资源。
 */
public interface ProcessorSource {

    /**
     * 按名称查找定义。
     *
     * @param sourceName 名称
     * @return 对应的定义
     */
    Definition load(String sourceName);

    /**
     * 获取文本匹配器列表。
     *
     * @return 文本匹配器列表
     */
    List<TextMatcher> getInterceptors();
}
