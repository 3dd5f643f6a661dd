package com.meizu.aiservice.api;

/**
 * 算法服务状态常量
 */
public class IAlgorithmState {

    /**
     * 检测资源结果：无，尚未检测
     */
    public static final int CHECK_RESOURCES_NONE = 0;

    /**
     * 检测资源结果：正常
     */
    public static final int CHECK_RESOURCES_OK = 1;

    /**
     * 检测资源结果：升级中
     */
    public static final int CHECK_RESOURCES_UPGRADING = 2;

    /**
     * 检测资源结果：下载中
     */
    public static final int CHECK_RESOURCES_DOWNLOADING = 3;

    /**
     * 检测资源结果：检测中
     */
    public static final int CHECK_RESOURCES_CHECKING = 4;

    /**
     * 资源需要升级
     */
    public static final int CHECK_RESOURCES_NEED_UPDATE = 5;

    /**
     * 检测资源结果：无权限
     */
    public static final int CHECK_RESOURCES_NO_PERMISSION = -1;

    /**
     * 检测资源结果：无算法
     */
    public static final int CHECK_RESOURCES_NO_ALGORITHM = -2;

    /**
     * 释放结果：已释放全部
     */
    public static final int RELEASED_ALL = -1;

    /**
     * 释放结果：已释放当前
     */
    public static final int RELEASED_CURRENT = 0;

    /**
     * 释放结果：延迟释放
     */
    public static final int RELEASE_DELAYED = 1;

}
