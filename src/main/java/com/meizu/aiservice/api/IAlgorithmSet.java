package com.meizu.aiservice.api;

/**
 * 算法名称常量
 */
public class IAlgorithmSet {

    /**
     * 聊天
     */
    public static final String ALGORITHM_CHAT = "chat";

    /**
     * 带有图片识别能力的聊天
     */
    public static final String ALGORITHM_CHAT_VISION = "chat-vision";

    /**
     * 文本转向量
     */
    public static final String ALGORITHM_EMBEDDING = "embedding";

    /**
     * 图文转向量
     */
    public static final String ALGORITHM_CHINESE_CLIP = "chinese_clip";

    /**
     * 图片降噪
     */
    public static final String ALGORITHM_NOISE_REDUCTION = "noise_reduction";

    /**
     * 图片扩展
     */
    public static final String ALGORITHM_IMAGE_EXTEND = "image_extend";

    /**
     * 短信解析
     */
    public static final String ALGORITHM_SMS_PARSE = "chat-smsparse";

    /**
     * 图片修复（AIGC）
     */
    public static final String ALGORITHM_IMAGE_INPAINT_AIGC = "image_inpaint_aigc";

    /**
     * 交互分割
     */
    public static final String ALGORITHM_INTERACTIVE_SEGMENT = "interactive_segment";

    /**
     * 图片修复
     */
    public static final String ALGORITHM_IMAGE_INPAINT = "image_inpaint";

    /**
     * 抠图
     */
    public static final String ALGORITHM_IMAGE_MATTING = "image_matting";

    /**
     * 人脸修复
     */
    public static final String ALGORITHM_FACE_RESTORATION = "face_restoration";

    /**
     * 文生图
     */
    public static final String ALGORITHM_TEXT_GENERATE_IMAGE = "text2img";

    /**
     * 重排序
     */
    public static final String ALGORITHM_RERANKING = "reranking";

    /**
     * 语音识别
     */
    public static final String ALGORITHM_SPEECH_RECOGNITION = "speech_recognition";
}
