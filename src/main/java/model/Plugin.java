package model;

import search.SearchStrategy;

/**
 * 插件：以类登记的搜索策略，由 ProcessingChain.mergeSources 用无参构造创建并并入数据源。
 */
public interface Plugin extends SearchStrategy {
}
