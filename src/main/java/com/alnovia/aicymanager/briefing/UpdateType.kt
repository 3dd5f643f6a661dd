package com.alnovia.aicymanager.briefing

public enum class UpdateType {
    UPDATE_NO_CHANGE, // 无更新
    UPDATE_FIX, // 标题/摘要 发送变化
    UPDATE_NEW_DATA, // 新数据
    UPDATE_DELETE
}
