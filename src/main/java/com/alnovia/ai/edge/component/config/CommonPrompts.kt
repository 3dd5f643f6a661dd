/*
 * Holds fixed Chinese prompt strings for plain chat, document-based chat and image chat.
 */
package com.alnovia.ai.edge.component.config

object CommonPrompts {
    const val CHAT_WITH_DOCUMENT_EMPTY_RESULT_PROMPT = "文档中无法检索到相关信息，请提问和文档相关的内容吧。"

    const val CHAT_NORMAL_SYSTEM_PROMPT = "你是一个智能助理，擅于协助解决用户遇到的问题。"

    const val CHAT_WITH_DOCUMENT_SYSTEM_PROMPT = "你擅于梳理提炼文档信息，能够条理清晰地回答问题，输出结果不超过1000字"

    /**
     * The {{contents}} and {{userMessage}} placeholders are kept literally in this template.
     */
    const val CHAT_WITH_DOCUMENT_USER_PROMPT =
        "文档信息：\n{{contents}}\n\n请根据对上面的文档信息梳理提炼，简明扼要地回答以下问题：\n{{userMessage}}"

    const val CHAT_WITH_IMAGE_SYSTEM_PROMPT = "你擅于理解图片，能够准确理解图片内容，并根据内容回答问题。"

}
