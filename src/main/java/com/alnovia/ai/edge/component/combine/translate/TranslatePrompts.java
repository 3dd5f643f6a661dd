/*
 * Holds fixed Chinese prompt texts for translation: a system prompt casting the model as a
 * translation expert, and user templates whose {{text}} placeholder receives text to translate
 * into Chinese or English.
 */
package com.alnovia.ai.edge.component.combine.translate;

public class TranslatePrompts {


    public static final String SYSTEM_PROMPT_TMPL_ZH = "你是一个精通语言翻译的专家，擅长准确，通顺，符合语法逻辑和事实逻辑的方式翻译文本。";

    /**
     * <Variable>
     * {{text}}: 需要翻译的文本
     * </Variable>
     */
    public static final String USER_TRANSLATE_TO_CHINESE_PROMPT_TMPL_ZH = "精读以下文本，按照中文的语法逻辑，翻译成中文，要求内容准确，通顺，不得篡改原文意思\n"
            + "{{text}}";

    /**
     * <Variable>
     * {{text}}: 需要翻译的文本
     * </Variable>
     */
    public static final String USER_TRANSLATE_TO_ENGLISH_PROMPT_TMPL_ZH = "精读以下文本，按照英文的语法逻辑，翻译成英文，要求内容准确，通顺，不得篡改原文意思\n"
            + "{{text}}";
}
