package com.alnovia.aicymanager.briefing

/**
 * @param tips 展示Tips
 * @param action 发送请求query
 * @param title 标题
 */
data class LocalResult(
    val tips : String, val action : String?,
    val title : String? = null)
