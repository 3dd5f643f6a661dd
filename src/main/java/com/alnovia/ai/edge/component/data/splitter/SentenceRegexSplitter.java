/*
 * Splits text into sentences in two passes: regex replacements put a line break after full-width
 * terminators, a doubled ellipsis and '?', then each trimmed non-empty line is kept whole or, when
 * abbreviations are handled, cut up by RE_SENTENCE. Before that cut, the space after a short title
 * or dotted initial becomes SEPARATOR so its period does not end a sentence, and the undo patterns
 * restore the space in each piece.
 */
package com.alnovia.ai.edge.component.data.splitter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentenceRegexSplitter {
    private static final String SEPARATOR = "@";
    /**
     * The first branch takes text from a non-space up to the nearest '.', '!' or '?' followed by
     * whitespace or the end; the second takes text up to a newline or the end.
     */
    private static final Pattern RE_SENTENCE =
            Pattern.compile("(\\S.+?[.!?])(?=\\s+|$)|(\\S.+?)(?=[\\n]|$)");
    private static final Pattern AB_SENIOR = Pattern.compile("([A-Z][a-z]{1,2}\\.)\\s(\\w)");
    private static final Pattern AB_ACRONYM = Pattern.compile("(\\.([a-zA-Z])\\.)\\s(\\w)");
    private static final Pattern UNDO_AB_SENIOR = Pattern.compile("([A-Z][a-z]{1,2}\\.)@(\\w)");
    private static final Pattern UNDO_AB_ACRONYM = Pattern.compile("(\\.([a-zA-Z])\\.)@(\\w)");

    private static String replaceWithSeparator(String text, String separator, Pattern[] regexs) {
        String result = text;
        for (Pattern regex : regexs) {
            Matcher matcher = regex.matcher(result);
            // Keeps group 1 and the last group and drops the space between them; AB_ACRONYM has
            // three groups, so "$3" skips its nested letter group, e.g. "Mr. Smith" becomes
            // "Mr.@Smith".
            String replacement = "$1" + separator + "$" + matcher.groupCount();
            result = matcher.replaceAll(replacement);
        }
        return result;
    }

    public static String[] splitSentence(String text, boolean doAbbreviations) {
        List<String> results = new ArrayList<>();
        String[] lines =
                text.replaceAll("([。！？?])([^”’])", "$1\n$2") // 单字符断句符
                        .replaceAll("([\\…]{2})([^”’])", "$1\n$2") // 双字符断句符
                        .replaceAll("([。！？?][”’])([^，。！？?])", "$1\n$2") // 如果双引号前有终止符，那么双引号才是句子的终点，把分句符\n放到双引号后，注意前面的几句都小心
                        .split("\n");
        for (String currentText : lines) {
            currentText = currentText.trim();
            if (currentText.isEmpty()) {
                continue;
            }
            if (doAbbreviations) {
                String separatedText =
                        replaceWithSeparator(currentText, SEPARATOR, new Pattern[] {AB_SENIOR, AB_ACRONYM});
                Matcher matcher = RE_SENTENCE.matcher(separatedText);
                // Both branches need at least two characters, so a one-character line such as "A"
                // finds no match and is kept as it is.
                if (matcher.find()) {
                    do {
                        results.add(
                                replaceWithSeparator(
                                        matcher.group(), " ", new Pattern[] {UNDO_AB_SENIOR, UNDO_AB_ACRONYM}));
                    } while (matcher.find());
                } else {
                    results.add(currentText);
                }
            } else {
                results.add(currentText);
            }
        }
        String[] resultArray = new String[results.size()];
        return results.toArray(resultArray);
    }
}
