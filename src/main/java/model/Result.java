/*
 * Pairs the input with its kept pieces; the list is stored as passed in.
 */
package model;

import java.util.List;

/**
 * 处理结果：输入文本及其中找到并通过匹配的文本片段。
 */
public class Result {

    public final String input;
    public final List<String> matches;

    public Result(String input, List<String> matches) {
        this.input = input;
        this.matches = matches;
    }
}
