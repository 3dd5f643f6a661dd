/*
 * Abstracts turning an interface class into an instance that implements it.
 */
package com.alnovia.agentapi.llm

/**
 * 此类只有一个方法
 * 透传接口仅提供create能力，不负责发送请求
 */
interface INet {
    fun <T> create(cls: Class<T>): T
}
