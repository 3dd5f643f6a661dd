/*
 * Holds seven fixed string constants that serve as shared property keys; the class carries no
 * state or behavior beyond these values.
 */
package com.meizu.aiservice.api;

/**
 * 通用算法属性
 */
public class IAlgorithmProperties {
    public static final String IS_BUSY = "algorithm.is_busy";
    public static final String MAX_TOKEN_LIMIT = "token.limit";
    public static final String ALLOW_WLAN_AUTO_UPGRADE = "wlan_auto_upgrade";
    public static final String PLUGINS = "plugins";
    public static final String IS_DEVICE_SUPPORTED = "device_supported";
    public static final String IS_CTA_ALLOWED = "cta";
    public static final String ABILITIES = "abilities";
}
