package search;

import java.util.List;

/**
 * 搜索策略接口：在输入文本中查找片段。
 */
public interface SearchStrategy {

    /**
     * @param input 输入文本
     * @return 找到的文本片段
     */
    List<String> search(String input);
}
