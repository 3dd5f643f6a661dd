package com.meizu.aiservice.api.bean;

/**
 * 空的占位类
 */
public final class Placeholder {
}
