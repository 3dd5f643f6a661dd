package textmatch;

/**
 * 文本匹配器接口：决定一个找到的片段是否保留。
 */
public interface TextMatcher {

    /**
     * @param text 找到的文本片段
     * @return 是否匹配
     */
    boolean matches(String text);
}
