package com.alnovia.ai.edge.component.combine.write;

/**
 * Writing prompt templates. Every user template needs both {{text}} and {{tone}} replaced. The
 * agenda, plan and social-share templates share the same body and differ only in the topic
 * example.
 */
public class WriteWithDescriptionPrompts {
    public static final String SYSTEM_PROMPT_TMPL_ZH = "你是一个擅长各类型文本写作的专家，能根据要求中给定的主题，风格，元素，语言等要求，写出对应文章。";
    /**
     * Length rules are separate sentences for callers to append. The 50 and 200 limits are only
     * asked of the model and are not checked here.
     */
    public static final String SHORT_LENGTH_PROMPT_TMPL_ZH = "在输出之前，你需要检查一遍，字数必须在50字以内。";
    public static final String MEDIUM_LENGTH_PROMPT_TMPL_ZH = "在输出之前，你需要检查一遍，字数必须在200字以内。";
    /**
     * <Variable>
     * {{text}}: 写作主题描述。 例如： {{copywriting}}
     * {{tone}}: 行文语气。 例如：{{humour}}{{professional}}
     * <Variables/>
     */
    public static final String USER_WRITE_ARTICLE_PROMPT_TMPL_ZH = "{{text}}\n" +
            "认真分析以上要求中的各个要点，以{{tone}}的语气，输出写作内容。在撰写时，请确保内容原创、逻辑清晰、论据充分，并且语言风格符合目标读者的阅读习惯。如果主题涉及专业知识，请准确引用相关数据和资料。";
    /**
     * <Variable>
     * {{text}}: 写作主题描述。 例如： 新功能需求调研
     * {{tone}}: 行文语气。 例如：轻松活泼
     * <Variables/>
     */
    public static final String USER_WRITE_MEETING_AGENDA_PROMPT_TMPL_ZH = "{{text}}\n" +
            "认真分析以上要求中的各个要点，以{{tone}}的语气";

    /**
     * <Variable>
     * {{text}}: 写作主题描述。 例如： 年度营销计划
     * {{tone}}: 行文语气。 例如：轻松活泼
     * <Variables/>
     */
    public static final String USER_WRITE_PLAN_PROMPT_TMPL_ZH = "{{text}}\n" +
            "认真分析以上要求中的各个要点，以{{tone}}的语气";

    /**
     * <Variable>
     * {{text}}: 写作主题描述。 例如： 上周的猫展非常愉快，我给朋友们展示了我家猫的可爱。
     * {{tone}}: 行文语气。 例如：轻松活泼
     * <Variables/>
     */
    public static final String USER_WRITE_SOCIAL_SHARE_PROMPT_TMPL_ZH = "{{text}}\n" +
            "认真分析以上要求中的各个要点，以{{tone}}的语气";
}
